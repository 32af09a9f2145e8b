// The example start: does Forge's and the Minecraft client's part, and nothing of the mod's. It loads the mod as
// Forge does, led by its annotations, puts a player into a world, and turns typed lines into what a player and a
// server do; every line the mod makes its host report is printed as it happens. Tests drive the same class.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

public class ExampleClient {
    private static final String MOD_CLASS = "com.cyralor.baritonealong.BaritoneAlongMod";

    public final Minecraft minecraft = Minecraft.m_91087_();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    public final GuiGraphics gui = new GuiGraphics();
    private String hudLine = "";
    private int lastContainerId;

    public ExampleClient(Path gameDir, Consumer<String> events) throws ReflectiveOperationException {
        minecraft.events = events;
        FMLPaths.loadAbsolutePaths(gameDir);
        Class<?> modClass = Class.forName(MOD_CLASS);
        modClass.getDeclaredConstructor().newInstance();
        EventBus modBus = new EventBus();
        // Only classes nested in the mod class are scanned here; Forge registers every class of
        // the mod that carries @Mod.EventBusSubscriber, nested or not.
        for (Class<?> nested : modClass.getDeclaredClasses()) {
            Mod.EventBusSubscriber subscriber = nested.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(nested);
            }
        }
        modBus.post(keyMappings);
        // Posted once, at start; Forge posts it each time the server sends its command tree, so
        // again on every join.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    public LocalPlayer player() {
        return minecraft.f_91074_;
    }

    /**
     * Fires none of Forge's login or logout events; joining and leaving only set or clear the
     * client's fields.
     */
    public void join() {
        minecraft.f_91074_ = new LocalPlayer(new ClientPacketListener(), new BlockPos(120, 64, -35));
        minecraft.f_91073_ = new ClientLevel();
        minecraft.f_91072_ = new MultiPlayerGameMode();
        tick();
    }

    public void leave() {
        minecraft.f_91074_ = null;
        minecraft.f_91073_ = null;
        minecraft.f_91072_ = null;
        minecraft.f_91080_ = null;
    }

    public void command(String line) throws CommandSyntaxException {
        // Runs the line only against the client commands; in the game a command that none of them
        // parse goes to the server instead of failing.
        dispatcher.execute(line.substring(1), new CommandSourceStack());
    }

    public void chat(String line) {
        MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.m_237113_(line)));
    }

    public void pressKey() {
        keyMappings.getKeyMappings().forEach(KeyMapping::click);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The overlay is drawn once per tick here; the game draws it every frame, often several
        // times a tick.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui));
        String line = String.format("HUD \"%s\" colour %08X scale %.2f", gui.text, gui.color, gui.scale);
        if (!line.equals(hudLine)) {
            hudLine = line;
            Minecraft.record(line);
        }
    }

    public void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            tick();
        }
    }

    // Runs the client in real time, 20 ticks a second.
    public void waitSeconds(double seconds) throws InterruptedException {
        long start = System.nanoTime();
        for (int tick = 1; tick <= Math.round(seconds * 20); tick++) {
            tick();
            Thread.sleep(Math.max(0L, (start + tick * 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }

    public void give(int place, String itemId, int count, String customName) {
        player().m_150109_().setItem(place, new ItemStack(Items.byId(itemId), count, customName));
    }

    public ChestMenu open(int size) {
        ChestMenu menu = new ChestMenu(++lastContainerId, size, player().m_150109_());
        player().f_36096_ = menu;
        minecraft.m_91152_(new Screen("container " + menu.f_38840_));
        return menu;
    }

    private void printInventory() {
        printPlaces("inventory", player().m_150109_());
        if (player().f_36096_ instanceof ChestMenu menu) {
            printPlaces("container", menu.container);
        }
    }

    private static void printPlaces(String label, SimpleContainer container) {
        for (int place = 0; place < container.size(); place++) {
            if (!container.m_8020_(place).m_41619_()) {
                System.out.println(label + " " + place + ": " + container.m_8020_(place));
            }
        }
    }

    private void run(String line) throws Exception {
        String[] words = line.split(" ", 5);
        if (line.startsWith("/")) {
            command(line);
            return;
        }
        switch (words[0]) {
            case "chat" -> chat(line.substring("chat ".length()));
            case "key" -> pressKey();
            case "wait" -> waitSeconds(Double.parseDouble(words[1]));
            case "give" -> give(Integer.parseInt(words[1]), words[2], Integer.parseInt(words[3]), words.length > 4 ? words[4] : null);
            case "open" -> open(Integer.parseInt(words[1]));
            case "inv" -> printInventory();
            case "leave" -> leave();
            case "join" -> join();
            default -> System.out.println("Lines: /<command>, chat <text>, key, wait <seconds>, "
                    + "give <place> <item id> <count> [name], open <slots>, inv, leave, join");
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleClient client = new ExampleClient(Path.of("run"), System.out::println);
        client.join();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                client.run(line.trim());
            } catch (Exception exception) {
                System.out.println("error: " + exception.getMessage());
            }
        }
    }
}
