// Stand-in for Minecraft 1.20.1's client (net.minecraft.client.Minecraft), not the game itself:
// it holds the fields the mod reads and reports each thing done to the client as one line.
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final Font f_91062_ = new Font();
    // Whoever starts the client decides where the lines go.
    public Consumer<String> events = line -> {
    };

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public static void record(String line) {
        INSTANCE.events.accept(line);
    }

    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    /**
     * Null always just closes here, while Minecraft opens the title screen when no level is
     * loaded.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        record("screen " + (screen == null ? "closed" : screen));
    }
}
