package com.cyralor.baritonealong;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

@Mod(BaritoneAlongMod.MOD_ID)
public class BaritoneAlongMod {
    public static final String MOD_ID = "baritonealong";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Key mappings are registered on the MOD bus. Every other handler lives on the FORGE bus in
     * ClientForgeEvents.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ClientModEvents {
        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            ClientForgeEvents.registerKeyMappings(event);
        }
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ClientForgeEvents {
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve(MOD_ID + ".json");

        private static final int DEFAULT_SECONDS = 120;
        private static final int CONFIG_VERSION = 2;
        /**
         * Must match the "60 seconds" text in showGgStatus.
         */
        private static final long GG_SEND_COOLDOWN_MS = 60_000;
        private static final long PRESTIGE_TRIGGER_COOLDOWN_MS = 10_000;
        private static final long VAULT_FULL_RETRY_COOLDOWN_MS = 60_000;
        private static final long VAULT_WARNING_DISPLAY_MS = 6_000;
        private static final long VAULT_WARNING_COOLDOWN_MS = 10_000;
        /**
         * Delay before each recovery command goes out, after its chat line and after /mine
         * teleport.
         */
        private static final long RECOVERY_STEP_DELAY_MS = 10_000;
        private static final int ARMOR_GEM_STACK_TRIGGER = 64;
        /**
         * Also the delay after each armor gem click.
         */
        private static final int VAULT_CLICK_DELAY_TICKS = 4;
        private static final int VAULT_OPEN_WAIT_TICKS = 40;
        private static final int PRESTIGE_MENU_WAIT_TICKS = 60;
        private static final int PRESTIGE_CLOSE_DELAY_TICKS = 5;
        private static final int PRESTIGE_CLOSE_RETRIES = 5;
        /**
         * Index counted over external slots only, see findExternalSlot.
         */
        private static final int PRESTIGE_CONFIRM_SLOT = 13;
        private static final int MOBILE_RENDER_DISTANCE = 2;
        private static final int MOBILE_SIMULATION_DISTANCE = 2;
        private static final int MOBILE_FPS_LIMIT = 10;
        private static final double MOBILE_ENTITY_DISTANCE = 0.5D;
        // Player inventory indices of the chestplate, leggings and boots slots.
        private static final int[] GEM_ARMOR_CONTAINER_SLOTS = {38, 37, 36};

        private static final String[] DEFAULT_GG_PATTERNS = {
                "STORE PURCHASE",
                "just made a purchase!",
                "GG Wave started!"
        };

        private static final String SAFE_MODE_TRIGGER_PATTERN = "disconnected";
        private static final String HUB_TRIGGER_PATTERN = "welcome to SunRealms hub!";
        private static final String PRISON_TRIGGER_PATTERN = "welcome to SunRealms!";

        private static final String SELL_TRIGGER_PATTERN = "Your backpack is full, use /sell to free up space!";
        private static final String VAULT_TRIGGER_PATTERN = "Items were added to your Mailbox because your inventory was full";
        private static final String PRESTIGE_TRIGGER_PATTERN = "You've hit rank 100! You can now /prestige";

        private static final BlockPos DEFAULT_POS1 = new BlockPos(9979, 75, 10012);
        private static final BlockPos DEFAULT_POS2 = new BlockPos(9956, 100, 9988);
        /**
         * The pause messages name M as fixed text, so they do not follow a rebinding.
         */
        private static final KeyMapping TOGGLE_BARITONE = new KeyMapping(
                "key.baritonealong.toggle_baritone",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_M,
                "key.categories.baritonealong"
        );

        private static boolean configLoaded;

        private static BlockPos pos1 = DEFAULT_POS1;
        private static BlockPos pos2 = DEFAULT_POS2;
        private static long mineResetIntervalMs = secondsToMillis(DEFAULT_SECONDS);
        private static boolean debugRenderEnabled;
        private static String[] ggPatterns = defaultGgPatterns();
        private static boolean vaultEnabled = true;
        private static boolean prestigeEnabled = true;

        /**
         * True from a sent pause until the next resume. It prevents a second pause and decides
         * whether resume is sent.
         */
        private static boolean sentPauseLast;
        private static boolean wasInWorld;
        private static boolean activatedThisSession;
        private static boolean timersPaused;
        private static boolean safeModeActive;
        private static boolean manualPauseActive;
        private static RecoveryPhase recoveryPhase = RecoveryPhase.IDLE;
        /**
         * 0 means no deadline: the phase waits for a chat line instead.
         */
        private static long recoveryNextActionAtMs;

        private static long nextMineResetAtMs;

        /**
         * While paused, this holds the time left, and resumeTimers turns it back into
         * nextMineResetAtMs.
         */
        private static long remainingMineResetMs;

        private static boolean pendingAutoSell;
        private static boolean pendingVaultStart;
        private static boolean pendingGgSend;
        private static long lastGgSendAtMs;
        private static boolean pendingPrestigeStart;
        private static long lastPrestigeTriggerAtMs;
        private static PrestigePhase prestigePhase = PrestigePhase.IDLE;
        private static int prestigeWaitTicks;
        private static int prestigeCloseDelayTicks;
        private static int prestigeCloseRetries;
        private static int prestigeMenuContainerId;
        private static ArmorGemPhase armorGemPhase = ArmorGemPhase.IDLE;
        private static int armorGemDelayTicks;
        private static int autoGemArmorIndex;
        private static int autoGemPassStartCount;
        /**
         * -1 means not blocked. Otherwise it holds the gem count at which the last pass applied
         * nothing.
         */
        private static int armorGemBlockedCount = -1;
        private static VaultPhase vaultPhase = VaultPhase.IDLE;
        private static int vaultTarget;
        private static int vaultDelayTicks;
        private static int lastVaultSlot = -1;
        private static String lastVaultFingerprint = "";
        private static int repeatedVaultClickCount;
        /**
         * Queued vault starts wait until this time after a full warning.
         */
        private static long nextAutoVaultAttemptAtMs;
        private static long vaultWarningUntilMs;
        private static long lastVaultWarningAtMs;
        private static boolean mobileModeEnabled;
        /**
         * Option values from before mobile mode was turned on. Null while it is off.
         */
        private static MobileSettings savedMobileSettings;

        private ClientForgeEvents() {
        }

        private enum VaultPhase {
            IDLE,
            WAIT_FOR_VAULT,
            MOVE_ITEMS
        }

        private enum PrestigePhase {
            IDLE,
            WAIT_FOR_MENU,
            WAIT_TO_CLOSE
        }

        private enum ArmorGemPhase {
            IDLE,
            APPLYING
        }

        private enum RecoveryPhase {
            IDLE,
            WAIT_FOR_LOCATION,
            WAIT_SEND_PRISON,
            WAIT_FOR_PRISON,
            WAIT_SEND_MINE_TELEPORT,
            WAIT_START_AUTOMATION
        }

        /**
         * Snapshot of the nine options mobile mode overrides. The constructor, restore and
         * applyMobileSettings must cover the same options.
         */
        private static final class MobileSettings {
            private final int renderDistance;
            private final int simulationDistance;
            private final int framerateLimit;
            private final double entityDistanceScaling;
            private final CloudStatus cloudStatus;
            private final GraphicsStatus graphicsMode;
            private final ParticleStatus particles;
            private final boolean entityShadows;
            private final boolean ambientOcclusion;

            private MobileSettings(Options options) {
                this.renderDistance = options.m_231984_().m_231551_();
                this.simulationDistance = options.m_232001_().m_231551_();
                this.framerateLimit = options.m_232035_().m_231551_();
                this.entityDistanceScaling = options.m_232018_().m_231551_();
                this.cloudStatus = options.m_232050_().m_231551_();
                this.graphicsMode = options.m_232060_().m_231551_();
                this.particles = options.m_231929_().m_231551_();
                this.entityShadows = options.m_231818_().m_231551_();
                this.ambientOcclusion = options.m_232070_().m_231551_();
            }

            private void restore(Options options) {
                options.m_231984_().m_231514_(this.renderDistance);
                options.m_232001_().m_231514_(this.simulationDistance);
                options.m_232035_().m_231514_(this.framerateLimit);
                options.m_232018_().m_231514_(this.entityDistanceScaling);
                options.m_232050_().m_231514_(this.cloudStatus);
                options.m_232060_().m_231514_(this.graphicsMode);
                options.m_231929_().m_231514_(this.particles);
                options.m_231818_().m_231514_(this.entityShadows);
                options.m_232070_().m_231514_(this.ambientOcclusion);
            }
        }

        private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE_BARITONE);
        }

        /**
         * Everything sits under /pmp on the client dispatcher. "vault status" and "vaultstatus",
         * and "vault now" and "vaultnow", call the same methods.
         */
        @SubscribeEvent
        public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
            ensureConfigLoaded();

            CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
            dispatcher.register(Commands.m_82127_("pmp")
                    .then(Commands.m_82127_("start")
                            .executes(context -> {
                                startAutomation(Minecraft.m_91087_(), System.currentTimeMillis());
                                return 1;
                            })
                    )
                    .then(Commands.m_82127_("mine")
                            .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1))
                                    .executes(context -> {
                                        setMineSeconds(IntegerArgumentType.getInteger(context, "seconds"));
                                        return 1;
                                    })
                            )
                    )
                    .then(Commands.m_82127_("pos1")
                            .executes(context -> {
                                setSavedCurrentPos(true);
                                return 1;
                            })
                            .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                    .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                            .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                    .executes(context -> {
                                                        setSavedPos(true,
                                                                IntegerArgumentType.getInteger(context, "x"),
                                                                IntegerArgumentType.getInteger(context, "y"),
                                                                IntegerArgumentType.getInteger(context, "z"));
                                                        return 1;
                                                    })
                                            )
                                    )
                            )
                    )
                    .then(Commands.m_82127_("pos2")
                            .executes(context -> {
                                setSavedCurrentPos(false);
                                return 1;
                            })
                            .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                    .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                            .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                    .executes(context -> {
                                                        setSavedPos(false,
                                                                IntegerArgumentType.getInteger(context, "x"),
                                                                IntegerArgumentType.getInteger(context, "y"),
                                                                IntegerArgumentType.getInteger(context, "z"));
                                                        return 1;
                                                    })
                                            )
                                    )
                            )
                    )
                    .then(Commands.m_82127_("status")
                            .executes(context -> {
                                showStatus();
                                return 1;
                            })
                    )
                    .then(Commands.m_82127_("debug")
                            .executes(context -> {
                                toggleDebugRender();
                                return 1;
                            })
                    )
                    .then(Commands.m_82127_("mobile")
                            .executes(context -> {
                                toggleMobileMode();
                                return 1;
                            })
                    )
                    .then(Commands.m_82127_("ggpattern")
                            .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                    .executes(context -> {
                                        setGgPattern(StringArgumentType.getString(context, "text"));
                                        return 1;
                                    })
                            )
                    )
                    .then(Commands.m_82127_("ggstatus")
                            .executes(context -> {
                                showGgStatus();
                                return 1;
                            })
                    )
                    .then(Commands.m_82127_("prestige")
                            .then(Commands.m_82127_("on")
                                    .executes(context -> {
                                        setPrestigeEnabled(true);
                                        return 1;
                                    })
                            )
                            .then(Commands.m_82127_("off")
                                    .executes(context -> {
                                        setPrestigeEnabled(false);
                                        return 1;
                                    })
                            )
                            .then(Commands.m_82127_("status")
                                    .executes(context -> {
                                        showPrestigeStatus();
                                        return 1;
                                    })
                            )
                            .then(Commands.m_82127_("now")
                                    .executes(context -> {
                                        beginPrestigeProcess(Minecraft.m_91087_(), true);
                                        return 1;
                                    })
                            )
                    )
                    .then(Commands.m_82127_("vault")
                            .then(Commands.m_82127_("on")
                                    .executes(context -> {
                                        setVaultEnabled(true);
                                        return 1;
                                    })
                            )
                            .then(Commands.m_82127_("off")
                                    .executes(context -> {
                                        setVaultEnabled(false);
                                        return 1;
                                    })
                            )
                            .then(Commands.m_82127_("status")
                                    .executes(context -> {
                                        showVaultStatus();
                                        return 1;
                                    })
                            )
                            .then(Commands.m_82127_("now")
                                    .executes(context -> {
                                        beginVaultProcess(Minecraft.m_91087_(), true);
                                        return 1;
                                    })
                            )
                    )
                    .then(Commands.m_82127_("vaultstatus")
                            .executes(context -> {
                                showVaultStatus();
                                return 1;
                            })
                    )
                    .then(Commands.m_82127_("vaultnow")
                            .executes(context -> {
                                beginVaultProcess(Minecraft.m_91087_(), true);
                                return 1;
                            })
                    )
            );
        }

        /**
         * Recovery lines are checked first and consume the message. While recovery or the safe
         * hold is active, no other trigger is queued.
         */
        @SubscribeEvent
        public static void onClientChatReceived(ClientChatReceivedEvent event) {
            ensureConfigLoaded();

            String message = event.getMessage().getString();
            if (handleRecoveryTrigger(message)) {
                return;
            }

            if (isRecoveryPaused()) {
                return;
            }

            handleSellTrigger(message);
            handleVaultTrigger(message);
            handleGgTrigger(message);
            handlePrestigeTrigger(message);
        }

        @SubscribeEvent
        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
            long nowMs = System.currentTimeMillis();
            Minecraft minecraft = Minecraft.m_91087_();
            String text = nowMs <= vaultWarningUntilMs ? "Vaults: full" : "Vaults:";
            int color = nowMs <= vaultWarningUntilMs ? 0xFFFF5555 : 0xFFAAAAAA;

            event.getGuiGraphics().m_280168_().m_85836_();
            event.getGuiGraphics().m_280168_().m_85841_(1.25F, 1.25F, 1.0F);
            event.getGuiGraphics().m_280056_(minecraft.f_91062_, text, 4, 4, color, true);
            event.getGuiGraphics().m_280168_().m_85849_();
        }

        /**
         * Returns true when the line matched a recovery pattern, which stops the other triggers
         * from seeing it. Every match re-applies the hold, even when the phase does not change.
         */
        private static boolean handleRecoveryTrigger(String message) {
            long nowMs = System.currentTimeMillis();
            Minecraft minecraft = Minecraft.m_91087_();

            // Disconnect only starts recovery from IDLE. A later phase already in progress keeps
            // its place.
            if (containsIgnoreCase(message, SAFE_MODE_TRIGGER_PATTERN)) {
                activateRecoveryHold(minecraft, nowMs);
                if (recoveryPhase == RecoveryPhase.IDLE) {
                    recoveryPhase = RecoveryPhase.WAIT_FOR_LOCATION;
                    recoveryNextActionAtMs = 0L;
                }
                return true;
            }

            // Hub and prison lines only move recovery forward. The hub line is ignored once mine
            // teleport is scheduled. The prison line is ignored in WAIT_START_AUTOMATION. The hub
            // pattern is checked first and does not contain the prison pattern.
            if (containsIgnoreCase(message, HUB_TRIGGER_PATTERN)) {
                activateRecoveryHold(minecraft, nowMs);
                if (recoveryPhase == RecoveryPhase.IDLE
                        || recoveryPhase == RecoveryPhase.WAIT_FOR_LOCATION
                        || recoveryPhase == RecoveryPhase.WAIT_SEND_PRISON
                        || recoveryPhase == RecoveryPhase.WAIT_FOR_PRISON) {
                    scheduleRecoveryPhase(RecoveryPhase.WAIT_SEND_PRISON, nowMs);
                }
                return true;
            }

            if (containsIgnoreCase(message, PRISON_TRIGGER_PATTERN)) {
                activateRecoveryHold(minecraft, nowMs);
                if (recoveryPhase == RecoveryPhase.IDLE
                        || recoveryPhase == RecoveryPhase.WAIT_FOR_LOCATION
                        || recoveryPhase == RecoveryPhase.WAIT_SEND_PRISON
                        || recoveryPhase == RecoveryPhase.WAIT_FOR_PRISON
                        || recoveryPhase == RecoveryPhase.WAIT_SEND_MINE_TELEPORT) {
                    scheduleRecoveryPhase(RecoveryPhase.WAIT_SEND_MINE_TELEPORT, nowMs);
                }
                return true;
            }

            return false;
        }

        /**
         * Re-entering the same phase before its deadline keeps the earlier deadline, so repeated
         * chat lines do not push the command back. Example: a line at t=0 sets 10000, a repeat at
         * 4000 leaves it, and a repeat at 12000 in the same phase sets 22000.
         */
        private static void scheduleRecoveryPhase(RecoveryPhase phase, long nowMs) {
            if (recoveryPhase == phase && recoveryNextActionAtMs > nowMs) {
                return;
            }
            recoveryPhase = phase;
            recoveryNextActionAtMs = nowMs + RECOVERY_STEP_DELAY_MS;
        }

        /**
         * WAIT_FOR_LOCATION and WAIT_FOR_PRISON advance only on chat lines. Manual pause freezes
         * recovery entirely. With no connection the phase is left as it is and retried next tick.
         */
        private static void tickRecovery(Minecraft minecraft, long nowMs) {
            if (recoveryPhase == RecoveryPhase.IDLE
                    || recoveryPhase == RecoveryPhase.WAIT_FOR_LOCATION
                    || recoveryPhase == RecoveryPhase.WAIT_FOR_PRISON
                    || manualPauseActive) {
                return;
            }

            if (minecraft.f_91074_ == null || minecraft.f_91074_.f_108617_ == null) {
                return;
            }
            if (nowMs < recoveryNextActionAtMs) {
                return;
            }

            switch (recoveryPhase) {
                case WAIT_SEND_PRISON -> {
                    sendServerCommand(minecraft, "prison");
                    // The next step comes from the prison chat line, so no deadline is set.
                    recoveryPhase = RecoveryPhase.WAIT_FOR_PRISON;
                    recoveryNextActionAtMs = 0L;
                    showClientMessage(minecraft, "Recovery sent /prison.");
                }
                case WAIT_SEND_MINE_TELEPORT -> {
                    sendServerCommand(minecraft, "mine teleport");
                    recoveryPhase = RecoveryPhase.WAIT_START_AUTOMATION;
                    recoveryNextActionAtMs = nowMs + RECOVERY_STEP_DELAY_MS;
                    showClientMessage(minecraft, "Recovery sent /mine teleport.");
                }
                // startAutomation clears the phase and the safe hold, which is what ends recovery.
                case WAIT_START_AUTOMATION -> startAutomation(minecraft, nowMs);
                default -> {
                }
            }
        }

        private static boolean isRecoveryPaused() {
            return safeModeActive || recoveryPhase != RecoveryPhase.IDLE;
        }

        private static String automationPausedMessage() {
            return "Recovery active - wait until it finishes.";
        }

        /**
         * There is no on/off flag for this. The request is cleared whenever the recovery hold
         * starts.
         */
        private static void handleSellTrigger(String message) {
            if (containsIgnoreCase(message, SELL_TRIGGER_PATTERN)) {
                pendingAutoSell = true;
            }
        }

        private static void handleVaultTrigger(String message) {
            // Ignored while manually paused or while auto vault is off.
            if (!manualPauseActive && vaultEnabled && containsIgnoreCase(message, VAULT_TRIGGER_PATTERN)) {
                pendingVaultStart = true;
            }
        }

        private static void handleGgTrigger(String message) {
            if (!containsAnyIgnoreCase(message, ggPatterns)) {
                return;
            }

            long nowMs = System.currentTimeMillis();
            // lastGgSendAtMs starts at 0, so the first match always passes. A match inside the
            // cooldown is dropped, not deferred. The stamp is taken when the send is queued.
            if (nowMs - lastGgSendAtMs < GG_SEND_COOLDOWN_MS) {
                return;
            }

            pendingGgSend = true;
            lastGgSendAtMs = nowMs;
        }

        private static void handlePrestigeTrigger(String message) {
            if (!prestigeEnabled || !containsIgnoreCase(message, PRESTIGE_TRIGGER_PATTERN)) {
                return;
            }

            long nowMs = System.currentTimeMillis();
            // Same rule as gg with a 10 s window. Matches are ignored while auto prestige is off.
            if (nowMs - lastPrestigeTriggerAtMs < PRESTIGE_TRIGGER_COOLDOWN_MS) {
                return;
            }

            pendingPrestigeStart = true;
            lastPrestigeTriggerAtMs = nowMs;
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Acts once per tick, at END.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            ensureConfigLoaded();

            Minecraft minecraft = Minecraft.m_91087_();
            boolean inWorld = minecraft.f_91074_ != null
                    && minecraft.f_91073_ != null
                    && minecraft.m_91403_() != null;

            // Runs every tick while out of a world.
            if (!inWorld) {
                resetSessionState();
                return;
            }

            // First tick in a world after being out of one.
            if (!wasInWorld) {
                long joinNowMs = System.currentTimeMillis();
                boolean recoveringAfterJoin = recoveryPhase != RecoveryPhase.IDLE || safeModeActive;
                wasInWorld = true;
                activatedThisSession = false;
                sentPauseLast = false;
                // Countdowns stay paused and activatedThisSession is false, so no /mine reset goes
                // out until startAutomation runs.
                timersPaused = true;
                if (recoveringAfterJoin) {
                    safeModeActive = true;
                    // A deadline that passed while offline is pushed RECOVERY_STEP_DELAY_MS out,
                    // so the command is not sent on the first tick after joining. A deadline of 0
                    // means the phase waits for chat, so it is left alone.
                    if (recoveryNextActionAtMs > 0L && joinNowMs >= recoveryNextActionAtMs) {
                        recoveryNextActionAtMs = joinNowMs + RECOVERY_STEP_DELAY_MS;
                    }
                    activateRecoveryHold(minecraft, joinNowMs);
                } else {
                    safeModeActive = false;
                    manualPauseActive = false;
                    recoveryPhase = RecoveryPhase.IDLE;
                    recoveryNextActionAtMs = 0L;
                }
                nextMineResetAtMs = 0L;
                remainingMineResetMs = mineResetIntervalMs;
                // Baritone render settings are re-sent on every join.
                applyDebugRenderState();
            }

            // Toggles once for each true result, so an even count in one tick leaves the pause
            // state as it was.
            while (TOGGLE_BARITONE.m_90859_()) {
                toggleBaritone(minecraft);
            }

            long nowMs = System.currentTimeMillis();
            // Recovery ticks before the pause check so it can advance. When it calls
            // startAutomation, the hold clears and the rest of this tick already runs.
            tickRecovery(minecraft, nowMs);
            if (isRecoveryPaused()) {
                return;
            }

            // Prestige, armor gems and vault each check the others' phases, so at most one drives
            // the menu. A pending prestige start also keeps the other two from starting.
            runTimedCommands(minecraft, nowMs);
            sendPendingAutoSell(minecraft);
            sendPendingGg(minecraft);
            tickPrestige(minecraft);
            tickAutoArmorGems(minecraft);
            tickVault(minecraft);

        }

        /**
         * configLoaded is set before reading, so a failed load is not retried. A missing file is
         * created from the current defaults.
         */
        private static void ensureConfigLoaded() {
            if (configLoaded) {
                return;
            }
            configLoaded = true;

            if (!Files.exists(CONFIG_PATH)) {
                saveConfig();
                return;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                int configVersion = readInt(root, "configVersion", 1);
                pos1 = readPos(root, "pos1", DEFAULT_POS1);
                pos2 = readPos(root, "pos2", DEFAULT_POS2);
                mineResetIntervalMs = secondsToMillis(readInt(root, "mineSeconds", DEFAULT_SECONDS));
                debugRenderEnabled = readBoolean(root, "debugRender", false);
                ggPatterns = readGgPatterns(root);
                // Configs below CONFIG_VERSION get vault turned on regardless of their stored
                // value.
                vaultEnabled = configVersion < CONFIG_VERSION || readBoolean(root, "vaultEnabled", true);
                prestigeEnabled = readBoolean(root, "prestigeEnabled", true);
                // Rewrites an older config at the current version so the forced value is stored.
                if (configVersion < CONFIG_VERSION) {
                    saveConfig();
                }
            } catch (Exception exception) {
                LOGGER.warn("Could not load BaritoneAlong config, using defaults.", exception);
                pos1 = DEFAULT_POS1;
                pos2 = DEFAULT_POS2;
                mineResetIntervalMs = secondsToMillis(DEFAULT_SECONDS);
                debugRenderEnabled = false;
                ggPatterns = defaultGgPatterns();
                vaultEnabled = true;
                prestigeEnabled = true;
            }
        }

        /**
         * Writes the whole file from the current fields. The first pattern is mirrored into
         * "ggPattern", the key readGgPatterns falls back to, or an empty string when there are
         * none.
         */
        private static void saveConfig() {
            JsonObject root = new JsonObject();
            root.addProperty("configVersion", CONFIG_VERSION);
            writePos(root, "pos1", pos1);
            writePos(root, "pos2", pos2);
            root.addProperty("mineSeconds", millisToSeconds(mineResetIntervalMs));
            root.addProperty("debugRender", debugRenderEnabled);
            writeStringArray(root, "ggPatterns", ggPatterns);
            root.addProperty("ggPattern", ggPatterns.length > 0 ? ggPatterns[0] : "");
            root.addProperty("vaultEnabled", vaultEnabled);
            root.addProperty("prestigeEnabled", prestigeEnabled);

            // Only IOException is caught. A failure is logged and also shown in chat when a player
            // exists.
            try {
                Files.createDirectories(CONFIG_PATH.getParent());
                try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                    GSON.toJson(root, writer);
                }
            } catch (IOException exception) {
                LOGGER.warn("Could not save BaritoneAlong config.", exception);
                showChatMessage("Could not save BaritoneAlong config.");
            }
        }

        /**
         * Non-primitive and blank entries are dropped and the rest trimmed. If none remain,
         * "ggPattern" and then the defaults are used, so the result is never empty.
         */
        private static String[] readGgPatterns(JsonObject root) {
            JsonElement patternsElement = root.get("ggPatterns");
            if (patternsElement != null && patternsElement.isJsonArray()) {
                List<String> patterns = new ArrayList<>();
                for (JsonElement element : patternsElement.getAsJsonArray()) {
                    if (!element.isJsonPrimitive()) {
                        continue;
                    }
                    try {
                        String pattern = element.getAsString().trim();
                        if (!pattern.isBlank()) {
                            patterns.add(pattern);
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }
                if (!patterns.isEmpty()) {
                    return patterns.toArray(String[]::new);
                }
            }

            // Older configs stored a single pattern under "ggPattern".
            String legacyPattern = readString(root, "ggPattern", "").trim();
            if (legacyPattern.isBlank()) {
                return defaultGgPatterns();
            }
            return new String[]{legacyPattern};
        }

        /**
         * Null and blank values are dropped, and the others are trimmed before writing.
         */
        private static void writeStringArray(JsonObject root, String key, String[] values) {
            JsonArray array = new JsonArray();
            for (String value : values) {
                if (value != null && !value.isBlank()) {
                    array.add(value.trim());
                }
            }
            root.add(key, array);
        }

        /**
         * Each missing coordinate falls back on its own. With fallback (1, 2, 3), {"x": 5} gives
         * (5, 2, 3).
         */
        private static BlockPos readPos(JsonObject root, String key, BlockPos fallback) {
            JsonElement element = root.get(key);
            if (element == null || !element.isJsonObject()) {
                return fallback;
            }

            JsonObject object = element.getAsJsonObject();
            return new BlockPos(
                    readInt(object, "x", fallback.m_123341_()),
                    readInt(object, "y", fallback.m_123342_()),
                    readInt(object, "z", fallback.m_123343_())
            );
        }

        private static void writePos(JsonObject root, String key, BlockPos pos) {
            JsonObject object = new JsonObject();
            object.addProperty("x", pos.m_123341_());
            object.addProperty("y", pos.m_123342_());
            object.addProperty("z", pos.m_123343_());
            root.add(key, object);
        }

        /**
         * A non-numeric string throws NumberFormatException and gives the fallback. Gson truncates
         * a fractional number, so 2.9 reads as 2.
         */
        private static int readInt(JsonObject object, String key, int fallback) {
            JsonElement element = object.get(key);
            if (element == null || !element.isJsonPrimitive()) {
                return fallback;
            }
            try {
                return element.getAsInt();
            } catch (NumberFormatException exception) {
                return fallback;
            }
        }

        /**
         * For a string or number primitive Gson parses its text, so anything but "true" in any
         * case reads as false, not as the fallback.
         */
        private static boolean readBoolean(JsonObject object, String key, boolean fallback) {
            JsonElement element = object.get(key);
            if (element == null || !element.isJsonPrimitive()) {
                return fallback;
            }
            try {
                return element.getAsBoolean();
            } catch (IllegalStateException exception) {
                return fallback;
            }
        }

        private static String readString(JsonObject object, String key, String fallback) {
            JsonElement element = object.get(key);
            if (element == null || !element.isJsonPrimitive()) {
                return fallback;
            }
            try {
                return element.getAsString();
            } catch (IllegalStateException exception) {
                return fallback;
            }
        }

        /**
         * Resets the time left as well, so a paused countdown also waits a full new interval on
         * resume.
         */
        private static void setMineSeconds(int seconds) {
            ensureConfigLoaded();
            mineResetIntervalMs = secondsToMillis(seconds);
            restartMineResetTimer(System.currentTimeMillis());
            saveConfig();
            showChatMessage("/mine reset timer saved: " + seconds + " seconds.");
        }

        private static void setSavedPos(boolean first, int x, int y, int z) {
            ensureConfigLoaded();
            BlockPos pos = new BlockPos(x, y, z);

            if (first) {
                pos1 = pos;
                showChatMessage("Saved pos1: " + formatPos(pos1) + ".");
            } else {
                pos2 = pos;
                showChatMessage("Saved pos2: " + formatPos(pos2) + ".");
            }

            saveConfig();
        }

        private static void setSavedCurrentPos(boolean first) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null) {
                showChatMessage("Join a world first.");
                return;
            }

            BlockPos currentPos = minecraft.f_91074_.m_20183_();
            setSavedPos(first, currentPos.m_123341_(), currentPos.m_123342_(), currentPos.m_123343_());
        }

        private static void showStatus() {
            ensureConfigLoaded();

            showChatMessage("BaritoneAlong status:");
            showChatMessage("pos1: " + formatPos(pos1));
            showChatMessage("pos2: " + formatPos(pos2));
            showChatMessage("Auto sell: chat trigger");
            showChatMessage("/mine reset: " + millisToSeconds(mineResetIntervalMs) + " seconds");
            showChatMessage("Countdowns: " + (timersPaused ? "paused" : "running"));
            showChatMessage("Activated: " + (activatedThisSession ? "yes" : "no"));
            showChatMessage("Manual pause: " + (manualPauseActive ? "active" : "off"));
            showChatMessage("Recovery: " + recoveryPhase.name().toLowerCase(Locale.ROOT));
            showChatMessage("Safe hold: " + (safeModeActive ? "active" : "off"));
            showChatMessage("Debug render: " + (debugRenderEnabled ? "true" : "false"));
            showChatMessage("Mobile mode: " + (mobileModeEnabled ? "on" : "off"));
            showChatMessage("GG patterns: " + formatPatterns(ggPatterns));
            showChatMessage("Auto prestige: " + (prestigeEnabled ? "on" : "off")
                    + " (" + prestigePhase.name().toLowerCase(Locale.ROOT) + ")");
            showChatMessage("Auto armor gems: " + armorGemPhase.name().toLowerCase(Locale.ROOT));
            showChatMessage("Auto vault: " + (vaultEnabled ? "on" : "off")
                    + " (" + vaultPhase.name().toLowerCase(Locale.ROOT) + ")");
        }

        private static void toggleDebugRender() {
            ensureConfigLoaded();
            debugRenderEnabled = !debugRenderEnabled;
            saveConfig();
            applyDebugRenderState();
            showChatMessage("Baritone debug render: " + (debugRenderEnabled ? "true" : "false") + ".");
        }

        /**
         * Mobile mode forces Baritone rendering off without changing the saved debug flag.
         */
        private static void applyDebugRenderState() {
            applyBaritoneRenderState(mobileModeEnabled ? false : debugRenderEnabled);
        }

        private static void applyBaritoneRenderState(boolean enabled) {
            sendBaritoneCommand("set renderSelection " + enabled);
            sendBaritoneCommand("set renderGoal " + enabled);
            sendBaritoneCommand("set renderPath " + enabled);
        }

        private static void setGgPattern(String pattern) {
            ensureConfigLoaded();
            ggPatterns = splitPatterns(pattern);
            saveConfig();
            showChatMessage("GG patterns saved: " + formatPatterns(ggPatterns));
        }

        private static void showGgStatus() {
            ensureConfigLoaded();
            showChatMessage("GG patterns: " + formatPatterns(ggPatterns));
            showChatMessage("GG send cooldown: 60 seconds");
        }

        /**
         * Turning off also drops a queued start and ends a running prestige.
         */
        private static void setPrestigeEnabled(boolean enabled) {
            ensureConfigLoaded();
            prestigeEnabled = enabled;
            if (!enabled) {
                pendingPrestigeStart = false;
                stopPrestigeProcess();
            }
            saveConfig();
            showChatMessage("Auto prestige: " + (prestigeEnabled ? "on" : "off") + ".");
        }

        private static void showPrestigeStatus() {
            ensureConfigLoaded();
            showChatMessage("Auto prestige: " + (prestigeEnabled ? "on" : "off"));
            showChatMessage("Prestige phase: " + prestigePhase.name().toLowerCase(Locale.ROOT));
            showChatMessage("Prestige trigger: " + PRESTIGE_TRIGGER_PATTERN);
            showChatMessage("Prestige confirm slot: " + PRESTIGE_CONFIRM_SLOT);
        }

        private static void toggleMobileMode() {
            setMobileMode(Minecraft.m_91087_(), !mobileModeEnabled, true);
        }

        /**
         * Mobile mode is not saved in the config. Turning it on snapshots the options before
         * overwriting them.
         */
        private static void setMobileMode(Minecraft minecraft, boolean enabled, boolean notify) {
            ensureConfigLoaded();
            if (minecraft == null || minecraft.f_91066_ == null) {
                if (notify) {
                    showChatMessage("Minecraft options are not ready.");
                }
                return;
            }
            // Asking for the current state does nothing. Enabling twice would otherwise snapshot
            // the mobile values and lose the real ones.
            if (enabled == mobileModeEnabled) {
                if (notify) {
                    showChatMessage("Mobile mode: " + (mobileModeEnabled ? "on" : "off") + ".");
                }
                return;
            }

            if (enabled) {
                savedMobileSettings = new MobileSettings(minecraft.f_91066_);
                mobileModeEnabled = true;
                applyMobileSettings(minecraft);
                applyDebugRenderState();
                if (notify) {
                    showChatMessage("Mobile mode: on.");
                }
                return;
            }

            // Without a snapshot, the options are left as they are and only the flag clears.
            if (savedMobileSettings != null) {
                savedMobileSettings.restore(minecraft.f_91066_);
                savedMobileSettings = null;
                refreshClientOptions(minecraft);
            }
            mobileModeEnabled = false;
            applyDebugRenderState();
            if (notify) {
                showChatMessage("Mobile mode: off.");
            }
        }

        /**
         * The caller takes the MobileSettings snapshot first, because this overwrites every option
         * it holds.
         */
        private static void applyMobileSettings(Minecraft minecraft) {
            Options options = minecraft.f_91066_;
            options.m_231984_().m_231514_(MOBILE_RENDER_DISTANCE);
            options.m_232001_().m_231514_(MOBILE_SIMULATION_DISTANCE);
            options.m_232035_().m_231514_(MOBILE_FPS_LIMIT);
            options.m_232018_().m_231514_(MOBILE_ENTITY_DISTANCE);
            options.m_232050_().m_231514_(CloudStatus.OFF);
            options.m_232060_().m_231514_(GraphicsStatus.FAST);
            options.m_231929_().m_231514_(ParticleStatus.MINIMAL);
            options.m_231818_().m_231514_(false);
            options.m_232070_().m_231514_(false);
            refreshClientOptions(minecraft);
        }

        private static void refreshClientOptions(Minecraft minecraft) {
            if (minecraft.f_91060_ != null) {
                minecraft.f_91060_.m_109818_();
            }
        }

        /**
         * Turning off clears only the queued start. A vault run already in progress carries on.
         */
        private static void setVaultEnabled(boolean enabled) {
            ensureConfigLoaded();
            vaultEnabled = enabled;
            if (!enabled) {
                pendingVaultStart = false;
            }
            saveConfig();
            showChatMessage("Auto vault: " + (vaultEnabled ? "on" : "off") + ".");
        }

        private static void showVaultStatus() {
            ensureConfigLoaded();
            showChatMessage("Auto vault: " + (vaultEnabled ? "on" : "off"));
            showChatMessage("Vault phase: " + vaultPhase.name().toLowerCase(Locale.ROOT));
            showChatMessage("Vault trigger: mailbox full chat message");
            showChatMessage("Vault queued: " + (pendingVaultStart ? "yes" : "no"));
        }

        private static void startTimers(long nowMs) {
            nextMineResetAtMs = nowMs + mineResetIntervalMs;
            remainingMineResetMs = mineResetIntervalMs;
        }

        private static void restartMineResetTimer(long nowMs) {
            remainingMineResetMs = mineResetIntervalMs;
            nextMineResetAtMs = nowMs + mineResetIntervalMs;
        }

        /**
         * Clears all per-session state. Recovery state, and the manual pause only when recovery is
         * kept, is saved first and written back at the end, because the resets below would
         * otherwise wipe it. Runs on every tick spent outside a world, so it must stay repeatable.
         */
        private static void resetSessionState() {
            // Recovery state survives leaving the world so it can continue after reconnecting.
            boolean preserveRecovery = safeModeActive || recoveryPhase != RecoveryPhase.IDLE;
            boolean preservedManualPause = manualPauseActive;
            // A safe hold with no phase comes back as WAIT_FOR_LOCATION, so after reconnecting it
            // waits for a location chat line.
            RecoveryPhase preservedRecoveryPhase = recoveryPhase == RecoveryPhase.IDLE
                    ? RecoveryPhase.WAIT_FOR_LOCATION
                    : recoveryPhase;
            long preservedRecoveryNextActionAtMs = recoveryNextActionAtMs;
            wasInWorld = false;
            sentPauseLast = false;
            activatedThisSession = false;
            timersPaused = false;
            safeModeActive = false;
            manualPauseActive = false;
            recoveryPhase = RecoveryPhase.IDLE;
            recoveryNextActionAtMs = 0L;
            nextMineResetAtMs = 0L;
            remainingMineResetMs = 0L;
            pendingAutoSell = false;
            pendingVaultStart = false;
            pendingGgSend = false;
            pendingPrestigeStart = false;
            // Mobile mode never carries across sessions, and the saved options come back on
            // leaving the world.
            if (mobileModeEnabled) {
                setMobileMode(Minecraft.m_91087_(), false, false);
            }
            stopPrestigeProcess();
            stopArmorGemProcess();
            stopVaultProcess();
            if (preserveRecovery) {
                safeModeActive = true;
                manualPauseActive = preservedManualPause;
                recoveryPhase = preservedRecoveryPhase;
                recoveryNextActionAtMs = preservedRecoveryNextActionAtMs;
            }
        }

        private static void toggleBaritone(Minecraft minecraft) {
            if (manualPauseActive) {
                resumeManualPause(minecraft);
            } else {
                pauseManualAutomation(minecraft, System.currentTimeMillis());
            }
        }

        /**
         * Only vault, armor gems and the countdown are stopped. Sell, gg and prestige are not
         * blocked by isRecoveryPaused, so they keep running from onClientTick.
         */
        private static void pauseManualAutomation(Minecraft minecraft, long nowMs) {
            manualPauseActive = true;
            pendingVaultStart = false;
            stopArmorGemProcess();
            stopVaultProcess();
            pauseTimers(nowMs);
            pauseBaritoneForHold(minecraft, "Automation paused. Press M to resume.");
        }

        /**
         * During recovery or safe hold, Baritone stays paused and recovery carries on. Only an
         * overdue deadline is pushed RECOVERY_STEP_DELAY_MS out.
         */
        private static void resumeManualPause(Minecraft minecraft) {
            manualPauseActive = false;
            long nowMs = System.currentTimeMillis();
            if (recoveryPhase != RecoveryPhase.IDLE || safeModeActive) {
                if (recoveryNextActionAtMs > 0L && nowMs >= recoveryNextActionAtMs) {
                    recoveryNextActionAtMs = nowMs + RECOVERY_STEP_DELAY_MS;
                }
                showClientMessage(minecraft, "Automation resumed. Recovery will continue.");
                return;
            }

            // If resume cannot be delivered, sentPauseLast stays true and the countdown stays
            // paused, but the manual pause is already cleared.
            if (sentPauseLast && !sendBaritoneCommand("resume")) {
                showClientMessage(minecraft, "Baritone was not found. Automation pause cleared.");
                return;
            }

            sentPauseLast = false;
            // Without startAutomation this session the countdown has no deadline to resume.
            if (activatedThisSession) {
                resumeTimers(nowMs);
            }
            showClientMessage(minecraft, "Automation resumed.");
        }

        /**
         * Always drops queued work, stops every inventory process and freezes the countdown.
         */
        private static void activateRecoveryHold(Minecraft minecraft, long nowMs) {
            boolean wasHolding = safeModeActive && sentPauseLast;
            safeModeActive = true;
            pendingAutoSell = false;
            pendingVaultStart = false;
            pendingGgSend = false;
            pendingPrestigeStart = false;
            stopPrestigeProcess();
            stopArmorGemProcess();
            stopVaultProcess();
            pauseTimers(nowMs);

            // Already holding with a pause sent, so skip re-sending it and repeating the message.
            if (wasHolding) {
                return;
            }
            pauseBaritoneForHold(minecraft, "Recovery active - Baritone paused.");
        }

        /**
         * A pause already sent is not sent again, but the message still shows. If Baritone cannot
         * be reached, sentPauseLast stays false so the next hold tries again.
         */
        private static void pauseBaritoneForHold(Minecraft minecraft, String message) {
            if (!sentPauseLast && !sendBaritoneCommand("pause")) {
                showClientMessage(minecraft, "Baritone was not found. Automation is still held.");
                return;
            }
            sentPauseLast = true;
            showClientMessage(minecraft, message);
        }

        /**
         * Converts the deadline to time left, clamped at 0 so an overdue reset fires on the first
         * tick after resume. Example: deadline 100000 at now 70000 leaves 30000. Resuming at
         * 200000 sets 230000.
         */
        private static void pauseTimers(long nowMs) {
            if (timersPaused) {
                return;
            }

            remainingMineResetMs = Math.max(0L, nextMineResetAtMs - nowMs);
            timersPaused = true;
        }

        private static void resumeTimers(long nowMs) {
            if (!timersPaused) {
                return;
            }

            nextMineResetAtMs = nowMs + remainingMineResetMs;
            timersPaused = false;
        }

        /**
         * The only path that clears recovery, safe hold and manual pause together and arms the
         * countdown.
         */
        private static void startAutomation(Minecraft minecraft, long nowMs) {
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.m_91403_() == null) {
                showChatMessage("Join a world first.");
                return;
            }

            ensureConfigLoaded();
            // Resume goes out before the selection commands whenever anything may have paused
            // Baritone.
            if (sentPauseLast || safeModeActive || manualPauseActive || recoveryPhase != RecoveryPhase.IDLE) {
                sendBaritoneCommand("resume");
            }
            // The old selection is cleared before the two corners are set, then cleararea runs on
            // them.
            sendBaritoneCommand("sel clear");
            sendBaritoneCommand("sel pos1 " + pos1.m_123341_() + " " + pos1.m_123342_() + " " + pos1.m_123343_());
            sendBaritoneCommand("sel pos2 " + pos2.m_123341_() + " " + pos2.m_123342_() + " " + pos2.m_123343_());
            sendBaritoneCommand("sel cleararea");
            startTimers(nowMs);
            timersPaused = false;
            activatedThisSession = true;
            safeModeActive = false;
            manualPauseActive = false;
            recoveryPhase = RecoveryPhase.IDLE;
            recoveryNextActionAtMs = 0L;
            sentPauseLast = false;
            showClientMessage(minecraft, "Selection clear started and /mine reset timer reset.");
        }

        /**
         * A queued start waits until no prestige, armor gem or vault run is active. The run is
         * abandoned as soon as the player or game mode is gone.
         */
        private static void tickPrestige(Minecraft minecraft) {
            if (pendingPrestigeStart
                    && prestigePhase == PrestigePhase.IDLE
                    && armorGemPhase == ArmorGemPhase.IDLE
                    && vaultPhase == VaultPhase.IDLE) {
                beginPrestigeProcess(minecraft, false);
            }

            if (prestigePhase == PrestigePhase.IDLE) {
                return;
            }

            if (minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
                stopPrestigeProcess();
                return;
            }

            if (prestigePhase == PrestigePhase.WAIT_FOR_MENU) {
                AbstractContainerMenu menu = minecraft.f_91074_.f_36096_;
                Inventory inventory = minecraft.f_91074_.m_150109_();
                // Any open non-inventory menu with external slots is taken as the prestige menu.
                // If it lacks the confirm slot, the run ends rather than waiting for another menu.
                if (menu != minecraft.f_91074_.f_36095_ && hasExternalSlots(menu, inventory)) {
                    Slot prestigeSlot = findExternalSlot(menu, inventory, PRESTIGE_CONFIRM_SLOT);
                    if (prestigeSlot != null) {
                        prestigeMenuContainerId = menu.f_38840_;
                        clickSlot(minecraft, menu, prestigeSlot, 0, ClickType.PICKUP);
                        prestigePhase = PrestigePhase.WAIT_TO_CLOSE;
                        prestigeCloseDelayTicks = PRESTIGE_CLOSE_DELAY_TICKS;
                        prestigeCloseRetries = PRESTIGE_CLOSE_RETRIES;
                        showClientMessage(minecraft, "Prestige click sent.");
                    } else {
                        showClientMessage(minecraft, "Prestige slot not found.");
                        stopPrestigeProcess();
                    }
                    return;
                }

                // Counts only ticks with no such menu open. After PRESTIGE_MENU_WAIT_TICKS of them
                // the run is abandoned.
                prestigeWaitTicks--;
                if (prestigeWaitTicks <= 0) {
                    showClientMessage(minecraft, "Prestige menu not found.");
                    stopPrestigeProcess();
                }
                return;
            }

            // Ends as soon as the menu is gone. Otherwise a close is sent after each delay. With 5
            // ticks and 5 retries, closes go out on ticks 6, 12, 18, 24 and 30 after the click,
            // and then the run stops either way.
            if (prestigePhase == PrestigePhase.WAIT_TO_CLOSE) {
                if (minecraft.f_91074_.f_36096_ == minecraft.f_91074_.f_36095_) {
                    stopPrestigeProcess();
                    return;
                }
                if (prestigeCloseDelayTicks > 0) {
                    prestigeCloseDelayTicks--;
                    return;
                }

                closeCurrentContainer(minecraft, prestigeMenuContainerId);
                prestigeCloseRetries--;
                if (prestigeCloseRetries <= 0) {
                    stopPrestigeProcess();
                } else {
                    prestigeCloseDelayTicks = PRESTIGE_CLOSE_DELAY_TICKS;
                }
            }
        }

        /**
         * Automatic calls that are blocked by another inventory action or an open container
         * re-queue themselves. Manual calls only report. During recovery an automatic call is
         * dropped silently.
         */
        private static void beginPrestigeProcess(Minecraft minecraft, boolean manual) {
            ensureConfigLoaded();
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.m_91403_() == null) {
                showChatMessage("Join a world first.");
                return;
            }
            if (isRecoveryPaused()) {
                if (manual) {
                    showChatMessage(automationPausedMessage());
                }
                return;
            }
            if (prestigePhase != PrestigePhase.IDLE) {
                if (manual) {
                    showChatMessage("Auto prestige is already running.");
                }
                return;
            }
            // An automatic start re-queues itself while another inventory action runs.
            if (armorGemPhase != ArmorGemPhase.IDLE || vaultPhase != VaultPhase.IDLE) {
                if (manual) {
                    showChatMessage("Wait for the current inventory action to finish.");
                } else {
                    pendingPrestigeStart = true;
                }
                return;
            }
            if (!isPlayerInventoryMenu(minecraft)) {
                if (manual) {
                    showChatMessage("Close the current container first.");
                } else {
                    pendingPrestigeStart = true;
                }
                return;
            }

            pendingPrestigeStart = false;
            prestigePhase = PrestigePhase.WAIT_FOR_MENU;
            prestigeWaitTicks = PRESTIGE_MENU_WAIT_TICKS;
            sendServerCommand(minecraft, "prestige");
            if (manual) {
                showChatMessage("Auto prestige started.");
            }
        }

        private static void stopPrestigeProcess() {
            prestigePhase = PrestigePhase.IDLE;
            prestigeWaitTicks = 0;
            prestigeCloseDelayTicks = 0;
            prestigeCloseRetries = 0;
            prestigeMenuContainerId = 0;
        }

        /**
         * A container id of 0 skips the close packet to the server. The local close always runs.
         */
        private static void closeCurrentContainer(Minecraft minecraft, int containerId) {
            if (minecraft.f_91074_ == null) {
                return;
            }

            if (minecraft.f_91074_.f_108617_ != null && containerId != 0) {
                minecraft.f_91074_.f_108617_.m_104955_(new ServerboundContainerClosePacket(containerId));
            }
            minecraft.f_91074_.m_6915_();
            minecraft.m_91152_(null);
        }

        /**
         * Starts only with no screen, the inventory menu open, at least ARMOR_GEM_STACK_TRIGGER
         * gems outside protected slots, and no prestige or vault work pending. It does not restart
         * while the count equals the blocked count.
         */
        private static void tickAutoArmorGems(Minecraft minecraft) {
            if (minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
                stopArmorGemProcess();
                return;
            }

            if (manualPauseActive) {
                stopArmorGemProcess();
                return;
            }

            if (armorGemPhase == ArmorGemPhase.IDLE) {
                int gemCount = countArmorGems(minecraft);
                // Skip retrying while the gem count is unchanged since the last pass that applied nothing.
                if (armorGemBlockedCount >= 0 && gemCount == armorGemBlockedCount) {
                    return;
                }
                if (gemCount != armorGemBlockedCount) {
                    armorGemBlockedCount = -1;
                }
                if (pendingPrestigeStart
                        || prestigePhase != PrestigePhase.IDLE
                        || vaultPhase != VaultPhase.IDLE) {
                    return;
                }
                if (minecraft.f_91080_ == null
                        && isPlayerInventoryMenu(minecraft)
                        && gemCount >= ARMOR_GEM_STACK_TRIGGER) {
                    beginArmorGemProcess(minecraft);
                }
                return;
            }

            if (armorGemDelayTicks > 0) {
                armorGemDelayTicks--;
                return;
            }

            tickAutoApplyGems(minecraft);
        }

        /**
         * The first click waits VAULT_CLICK_DELAY_TICKS. A new run clears the blocked marker.
         */
        private static void beginArmorGemProcess(Minecraft minecraft) {
            if (!isPlayerInventoryMenu(minecraft)) {
                return;
            }

            armorGemPhase = ArmorGemPhase.APPLYING;
            armorGemDelayTicks = VAULT_CLICK_DELAY_TICKS;
            autoGemArmorIndex = 0;
            autoGemPassStartCount = countArmorGems(minecraft);
            armorGemBlockedCount = -1;
        }

        /**
         * Stops as soon as another menu opens or the gem count falls below the trigger, even
         * mid-pass.
         */
        private static void tickAutoApplyGems(Minecraft minecraft) {
            if (!isPlayerInventoryMenu(minecraft)) {
                stopArmorGemProcess();
                return;
            }

            int currentGemCount = countArmorGems(minecraft);
            if (currentGemCount < ARMOR_GEM_STACK_TRIGGER) {
                stopArmorGemProcess();
                return;
            }

            // End of a pass over the three armor slots. If the count dropped, another pass starts
            // from the new count. Otherwise the count is recorded as blocked. Example: a pass
            // starting at 130 ending at 100 starts again at 100. A pass that ends still at 100
            // sets armorGemBlockedCount to 100.
            if (autoGemArmorIndex >= GEM_ARMOR_CONTAINER_SLOTS.length) {
                if (currentGemCount < autoGemPassStartCount) {
                    autoGemPassStartCount = currentGemCount;
                    autoGemArmorIndex = 0;
                } else {
                    armorGemBlockedCount = currentGemCount;
                    stopArmorGemProcess();
                }
                return;
            }

            boolean clicked = tryApplyOneGemToArmor(minecraft, GEM_ARMOR_CONTAINER_SLOTS[autoGemArmorIndex]);
            autoGemArmorIndex++;
            // A slot that took no click costs only one tick before the next.
            armorGemDelayTicks = clicked ? VAULT_CLICK_DELAY_TICKS : 1;
        }

        private static void stopArmorGemProcess() {
            armorGemPhase = ArmorGemPhase.IDLE;
            armorGemDelayTicks = 0;
            autoGemArmorIndex = 0;
            autoGemPassStartCount = 0;
        }

        private static void tickVault(Minecraft minecraft) {
            if (minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
                stopVaultProcess();
                return;
            }
            if (manualPauseActive) {
                pendingVaultStart = false;
                stopVaultProcess();
                return;
            }
            if (prestigePhase != PrestigePhase.IDLE
                    || pendingPrestigeStart
                    || armorGemPhase != ArmorGemPhase.IDLE) {
                return;
            }
            if (vaultPhase == VaultPhase.IDLE) {
                long nowMs = System.currentTimeMillis();
                if (nowMs < nextAutoVaultAttemptAtMs) {
                    return;
                }
                // The queued request is consumed here even if beginVaultProcess then declines it.
                if (pendingVaultStart && vaultEnabled && minecraft.f_91080_ == null && isPlayerInventoryMenu(minecraft)) {
                    pendingVaultStart = false;
                    beginVaultProcess(minecraft, false);
                }
                return;
            }

            // Each phase step runs only after its delay has counted down.
            if (vaultDelayTicks > 0) {
                vaultDelayTicks--;
                return;
            }

            switch (vaultPhase) {
                case WAIT_FOR_VAULT -> tickWaitForVault(minecraft);
                case MOVE_ITEMS -> tickMoveVaultItems(minecraft);
                default -> {
                }
            }
        }

        /**
         * Always starts at vault 1. Blocked starts report only for manual calls.
         */
        private static void beginVaultProcess(Minecraft minecraft, boolean manual) {
            ensureConfigLoaded();
            if (minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
                showChatMessage("Join a world first.");
                return;
            }

            if (isRecoveryPaused() || manualPauseActive) {
                if (manual) {
                    showChatMessage(manualPauseActive ? "Automation paused - press M to resume." : automationPausedMessage());
                }
                return;
            }

            if (vaultPhase != VaultPhase.IDLE) {
                showChatMessage("Auto vault is already running: " + vaultPhase.name().toLowerCase(Locale.ROOT));
                return;
            }
            if (prestigePhase != PrestigePhase.IDLE || pendingPrestigeStart || armorGemPhase != ArmorGemPhase.IDLE) {
                if (manual) {
                    showChatMessage("Wait for the current automatic action to finish.");
                }
                return;
            }

            if (!isPlayerInventoryMenu(minecraft)) {
                if (manual) {
                    showChatMessage("Close the current container first.");
                }
                return;
            }

            openVault(minecraft, 1);
            lastVaultSlot = -1;
            lastVaultFingerprint = "";
            repeatedVaultClickCount = 0;
            if (manual) {
                showChatMessage("Auto vault started.");
            }
        }

        /**
         * Works on the menu isPlayerInventoryMenu compares against. Returns false when no gem is
         * found outside protected slots, or when the armor slot is missing or fails its check. The
         * result picks the next delay.
         */
        private static boolean tryApplyOneGemToArmor(Minecraft minecraft, int armorContainerSlot) {
            AbstractContainerMenu menu = minecraft.f_91074_.f_36095_;
            Slot gemSlot = findPlayerSlot(menu, minecraft.f_91074_.m_150109_(), ClientForgeEvents::isArmorGem, true);
            Slot armorSlot = findPlayerInventorySlot(menu, minecraft.f_91074_.m_150109_(), armorContainerSlot);
            if (gemSlot == null || armorSlot == null || !armorSlot.m_6657_()) {
                return false;
            }

            // Pick up the gems, click them onto the armor piece, and put back whatever is left on the cursor.
            clickSlot(minecraft, menu, gemSlot, 0, ClickType.PICKUP);
            clickSlot(minecraft, menu, armorSlot, 0, ClickType.PICKUP);
            if (!menu.m_142621_().m_41619_()) {
                clickSlot(minecraft, menu, gemSlot, 0, ClickType.PICKUP);
            }
            return true;
        }

        /**
         * Every open resets the repeat tracking and waits VAULT_OPEN_WAIT_TICKS before the menu is
         * checked.
         */
        private static void openVault(Minecraft minecraft, int target) {
            vaultTarget = target;
            vaultPhase = VaultPhase.WAIT_FOR_VAULT;
            vaultDelayTicks = VAULT_OPEN_WAIT_TICKS;
            lastVaultSlot = -1;
            lastVaultFingerprint = "";
            repeatedVaultClickCount = 0;
            sendServerCommand(minecraft, "vault " + target);
        }

        /**
         * Called once, after the VAULT_OPEN_WAIT_TICKS delay, not polled. If vault 1 has not
         * opened, vault 2 is tried. If vault 2 has not opened, it counts as full. If neither
         * opens, the warning comes about 80 ticks after the start.
         */
        private static void tickWaitForVault(Minecraft minecraft) {
            if (minecraft.f_91074_.f_36096_ != minecraft.f_91074_.f_36095_
                    && hasVaultSlots(minecraft.f_91074_.f_36096_, minecraft.f_91074_.m_150109_())) {
                vaultPhase = VaultPhase.MOVE_ITEMS;
                vaultDelayTicks = VAULT_CLICK_DELAY_TICKS;
                return;
            }

            if (vaultTarget == 1) {
                openVault(minecraft, 2);
            } else {
                showVaultFullWarning(minecraft);
                stopVaultProcess();
            }
        }

        private static void tickMoveVaultItems(Minecraft minecraft) {
            AbstractContainerMenu menu = minecraft.f_91074_.f_36096_;
            Inventory inventory = minecraft.f_91074_.m_150109_();
            // A vault closed mid-run is reopened at the same number. openVault also resets the
            // repeat tracking.
            if (menu == minecraft.f_91074_.f_36095_ || !hasVaultSlots(menu, inventory)) {
                openVault(minecraft, vaultTarget);
                return;
            }

            Slot anyVaultable = findVaultablePlayerSlot(menu, inventory);
            // Nothing vaultable is left outside the protected slots, so the run ends normally.
            if (anyVaultable == null) {
                minecraft.f_91074_.m_6915_();
                stopVaultProcess();
                return;
            }

            // Items remain but none fit, so move on to vault 2, or warn and stop if this was vault
            // 2.
            Slot fittingSlot = findFittingVaultablePlayerSlot(menu, inventory);
            if (fittingSlot == null) {
                if (vaultTarget == 1) {
                    openVault(minecraft, 2);
                } else {
                    showVaultFullWarning(minecraft);
                    minecraft.f_91074_.m_6915_();
                    stopVaultProcess();
                }
                return;
            }

            // Treat repeated clicks on an unchanged stack as a sign the vault cannot take it.
            String fingerprint = stackFingerprint(fittingSlot.m_7993_());
            // Same slot and same fingerprint means the last click moved nothing. The fingerprint
            // includes the count, so a partial move resets the counter. Example: the first visit
            // sets 0 and clicks, the 2nd and 3rd visits raise it to 1 and 2 and click, and the 4th
            // visit reaches 3 and gives up on this vault.
            if (fittingSlot.f_40219_ == lastVaultSlot && fingerprint.equals(lastVaultFingerprint)) {
                repeatedVaultClickCount++;
            } else {
                repeatedVaultClickCount = 0;
                lastVaultSlot = fittingSlot.f_40219_;
                lastVaultFingerprint = fingerprint;
            }

            if (repeatedVaultClickCount >= 3) {
                if (vaultTarget == 1) {
                    openVault(minecraft, 2);
                } else {
                    showVaultFullWarning(minecraft);
                    minecraft.f_91074_.m_6915_();
                    stopVaultProcess();
                }
                return;
            }

            clickSlot(minecraft, menu, fittingSlot, 0, ClickType.QUICK_MOVE);
            vaultDelayTicks = VAULT_CLICK_DELAY_TICKS;
        }

        private static void stopVaultProcess() {
            vaultPhase = VaultPhase.IDLE;
            vaultTarget = 0;
            vaultDelayTicks = 0;
            lastVaultSlot = -1;
            lastVaultFingerprint = "";
            repeatedVaultClickCount = 0;
        }

        /**
         * Always restarts the 6 s overlay warning and the 60 s block on queued vault starts. Only
         * the chat line is limited to once per VAULT_WARNING_COOLDOWN_MS.
         */
        private static void showVaultFullWarning(Minecraft minecraft) {
            long nowMs = System.currentTimeMillis();
            vaultWarningUntilMs = nowMs + VAULT_WARNING_DISPLAY_MS;
            nextAutoVaultAttemptAtMs = nowMs + VAULT_FULL_RETRY_COOLDOWN_MS;
            if (nowMs - lastVaultWarningAtMs < VAULT_WARNING_COOLDOWN_MS) {
                return;
            }
            lastVaultWarningAtMs = nowMs;
            showChatMessage("Vaults: full");
        }

        private static int countTripwireKeySlots(Minecraft minecraft) {
            if (minecraft.f_91074_ == null) {
                return 0;
            }

            Inventory inventory = minecraft.f_91074_.m_150109_();
            int count = 0;
            for (int slot = 0; slot < 36; slot++) {
                if (isTripwireKey(inventory.m_8020_(slot))) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Counts items, not stacks, over inventory indices 0-35, leaving out the protected ones.
         */
        private static int countArmorGems(Minecraft minecraft) {
            if (minecraft.f_91074_ == null) {
                return 0;
            }

            Inventory inventory = minecraft.f_91074_.m_150109_();
            int count = 0;
            for (int slot = 0; slot < 36; slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (isArmorGem(stack) && !isProtectedInventoryIndex(slot)) {
                    count += stack.m_41613_();
                }
            }
            return count;
        }

        private static boolean isPlayerInventoryMenu(Minecraft minecraft) {
            return minecraft.f_91074_ != null && minecraft.f_91074_.f_36096_ == minecraft.f_91074_.f_36095_;
        }

        private static boolean hasVaultSlots(AbstractContainerMenu menu, Inventory inventory) {
            return hasExternalSlots(menu, inventory);
        }

        /**
         * True when any slot in the menu is backed by something other than the player inventory.
         */
        private static boolean hasExternalSlots(AbstractContainerMenu menu, Inventory inventory) {
            for (Slot slot : menu.f_38839_) {
                if (slot.f_40218_ != inventory) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first match in menu slot order among inventory indices 0-35. Higher indices
         * are never returned.
         */
        private static Slot findPlayerSlot(AbstractContainerMenu menu, Inventory inventory, Predicate<ItemStack> predicate, boolean skipProtected) {
            for (Slot slot : menu.f_38839_) {
                if (slot.f_40218_ != inventory) {
                    continue;
                }
                int inventoryIndex = slot.m_150661_();
                if (inventoryIndex < 0 || inventoryIndex >= 36) {
                    continue;
                }
                if (skipProtected && isProtectedInventoryIndex(inventoryIndex)) {
                    continue;
                }
                ItemStack stack = slot.m_7993_();
                if (!stack.m_41619_() && predicate.test(stack)) {
                    return slot;
                }
            }
            return null;
        }

        /**
         * Counts only slots not backed by the player inventory, in menu order. An index of 13 is
         * the 14th such slot.
         */
        private static Slot findExternalSlot(AbstractContainerMenu menu, Inventory inventory, int externalIndex) {
            int currentIndex = 0;
            for (Slot slot : menu.f_38839_) {
                if (slot.f_40218_ == inventory) {
                    continue;
                }
                if (currentIndex == externalIndex) {
                    return slot;
                }
                currentIndex++;
            }
            return null;
        }

        private static Slot findPlayerInventorySlot(AbstractContainerMenu menu, Inventory inventory, int inventoryIndex) {
            for (Slot slot : menu.f_38839_) {
                if (slot.f_40218_ == inventory && slot.m_150661_() == inventoryIndex) {
                    return slot;
                }
            }
            return null;
        }

        private static Slot findVaultablePlayerSlot(AbstractContainerMenu menu, Inventory inventory) {
            return findPlayerSlot(menu, inventory, ClientForgeEvents::isVaultableStack, true);
        }

        private static Slot findFittingVaultablePlayerSlot(AbstractContainerMenu menu, Inventory inventory) {
            for (Slot slot : menu.f_38839_) {
                if (slot.f_40218_ != inventory) {
                    continue;
                }
                int inventoryIndex = slot.m_150661_();
                if (inventoryIndex < 0 || inventoryIndex >= 36 || isProtectedInventoryIndex(inventoryIndex)) {
                    continue;
                }
                ItemStack stack = slot.m_7993_();
                if (isVaultableStack(stack) && canFitInVault(menu, inventory, stack)) {
                    return slot;
                }
            }
            return null;
        }

        /**
         * Looks only at external slots that accept the stack. An empty one counts as room. An
         * occupied one counts only when the m_150942_ check passes and its count is below both
         * limits. A fit here does not promise the whole stack moves.
         */
        private static boolean canFitInVault(AbstractContainerMenu menu, Inventory inventory, ItemStack stack) {
            for (Slot vaultSlot : menu.f_38839_) {
                if (vaultSlot.f_40218_ == inventory || !vaultSlot.m_5857_(stack)) {
                    continue;
                }
                ItemStack existing = vaultSlot.m_7993_();
                if (existing.m_41619_()) {
                    return true;
                }
                if (ItemStack.m_150942_(existing, stack)
                        && existing.m_41613_() < Math.min(existing.m_41741_(), vaultSlot.m_5866_(existing))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Any non-empty stack except the protected named items. Callers skip the protected slot
         * indices themselves.
         */
        private static boolean isVaultableStack(ItemStack stack) {
            return !stack.m_41619_() && !isProtectedNamedItem(stack);
        }

        // The first three hotbar slots are never touched.
        private static boolean isProtectedInventoryIndex(int inventoryIndex) {
            return inventoryIndex >= 0 && inventoryIndex <= 2;
        }

        private static boolean isTripwireKey(ItemStack stack) {
            return !stack.m_41619_()
                    && stack.m_150930_(Items.f_42109_)
                    && stack.m_41788_();
        }

        private static boolean isArmorGem(ItemStack stack) {
            return hasCustomNameContaining(stack, Items.f_151049_, "Sapphire Armor Gem");
        }

        private static boolean isProtectedNamedItem(ItemStack stack) {
            return hasCustomNameContaining(stack, Items.f_42390_, "Prison Pickaxe")
                    || hasCustomNameContaining(stack, Items.f_42009_, "Player Backpack")
                    || hasCustomNameContaining(stack, Items.f_42279_, "Pet Storage");
        }

        /**
         * Needs the item type and the m_41788_ check to pass before the name is compared,
         * case-insensitively. A right item without the name text never matches.
         */
        private static boolean hasCustomNameContaining(ItemStack stack, Item item, String text) {
            if (stack.m_41619_() || !stack.m_150930_(item) || !stack.m_41788_()) {
                return false;
            }
            return containsIgnoreCase(stack.m_41786_().getString(), text);
        }

        /**
         * Does nothing without a player, game mode or slot. Sent with the menu's own container id.
         */
        private static void clickSlot(Minecraft minecraft, AbstractContainerMenu menu, Slot slot, int button, ClickType clickType) {
            if (minecraft.f_91072_ == null || minecraft.f_91074_ == null || slot == null) {
                return;
            }
            minecraft.f_91072_.m_171799_(menu.f_38840_, slot.f_40219_, button, clickType, minecraft.f_91074_);
        }

        /**
         * Includes the count, so any change in stack size gives a new fingerprint.
         */
        private static String stackFingerprint(ItemStack stack) {
            if (stack.m_41619_()) {
                return "empty";
            }
            return stack.m_41720_() + "|" + stack.m_41786_().getString() + "|" + stack.m_41613_();
        }

        /**
         * The Baritone API is tried first. The chat event is posted only when that fails or
         * reports false.
         */
        private static boolean sendBaritoneCommand(String command) {
            return runBaritoneCommand(command) || postBaritoneChatEvent(command);
        }

        // Baritone is an optional dependency, so its API is reached through reflection.
        private static boolean runBaritoneCommand(String command) {
            try {
                Class<?> apiClass = Class.forName("baritone.api.BaritoneAPI");
                Class<?> providerClass = Class.forName("baritone.api.IBaritoneProvider");
                Class<?> baritoneClass = Class.forName("baritone.api.IBaritone");
                Class<?> commandManagerClass = Class.forName("baritone.api.command.manager.ICommandManager");

                Object provider = apiClass.getMethod("getProvider").invoke(null);
                Object primaryBaritone = providerClass.getMethod("getPrimaryBaritone").invoke(provider);
                Object commandManager = baritoneClass.getMethod("getCommandManager").invoke(primaryBaritone);

                Method execute = commandManagerClass.getMethod("execute", String.class);
                Object result = execute.invoke(commandManager, command);
                // A non-Boolean result still counts as success.
                if (result instanceof Boolean) {
                    return (Boolean) result;
                }
                return true;
            } catch (ReflectiveOperationException | LinkageError exception) {
                LOGGER.debug("Could not execute Baritone command '{}'.", command, exception);
                return false;
            }
        }

        // Fallback: post the command as a '#'-prefixed chat message for Baritone's chat handler.
        private static boolean postBaritoneChatEvent(String command) {
            ClientChatEvent event = new ClientChatEvent("#" + command);
            // Forge's post returns whether the event was cancelled, so true means a listener took
            // the message.
            return MinecraftForge.EVENT_BUS.post(event);
        }

        /**
         * Only after startAutomation and while not paused. The next deadline counts from now, so a
         * late tick causes no catch-up sends. Example: deadline 120000 checked at 120050 sets
         * 240050.
         */
        private static void runTimedCommands(Minecraft minecraft, long nowMs) {
            if (!activatedThisSession || timersPaused) {
                return;
            }

            if (nowMs >= nextMineResetAtMs) {
                sendServerCommand(minecraft, "mine reset");
                nextMineResetAtMs = nowMs + mineResetIntervalMs;
            }
        }

        /**
         * The flag is kept until a connection exists, so the sell waits rather than being lost.
         */
        private static void sendPendingAutoSell(Minecraft minecraft) {
            if (!pendingAutoSell || minecraft.f_91074_ == null || minecraft.f_91074_.f_108617_ == null) {
                return;
            }

            pendingAutoSell = false;
            sendServerCommand(minecraft, "sell");
        }

        private static void sendServerCommand(Minecraft minecraft, String command) {
            if (minecraft.f_91074_ == null || minecraft.f_91074_.f_108617_ == null) {
                return;
            }
            minecraft.f_91074_.f_108617_.m_246623_(command);
        }

        /**
         * Same deferral as the sell. The cooldown was already stamped when this was queued.
         */
        private static void sendPendingGg(Minecraft minecraft) {
            if (!pendingGgSend || minecraft.f_91074_ == null || minecraft.f_91074_.f_108617_ == null) {
                return;
            }

            pendingGgSend = false;
            minecraft.f_91074_.f_108617_.m_246175_("gg");
        }

        /**
         * Returns a copy so later edits never alter the constant.
         */
        private static String[] defaultGgPatterns() {
            return DEFAULT_GG_PATTERNS.clone();
        }

        private static String[] splitPatterns(String text) {
            List<String> patterns = new ArrayList<>();
            // split takes a regex, so the bar is escaped. An unescaped | would split between every
            // character. Example: "a | b||c" gives [a, b, c], and all-blank input gives the
            // defaults.
            for (String part : text.split("\\|")) {
                String pattern = part.trim();
                if (!pattern.isBlank()) {
                    patterns.add(pattern);
                }
            }
            if (patterns.isEmpty()) {
                return defaultGgPatterns();
            }
            return patterns.toArray(String[]::new);
        }

        /**
         * Joined with the same separator splitPatterns accepts, so the output can be pasted back
         * into /pmp ggpattern.
         */
        private static String formatPatterns(String[] patterns) {
            if (patterns.length == 0) {
                return "(not set)";
            }
            return String.join(" | ", patterns);
        }

        /**
         * Values below 1 become 1 second. The int is widened before multiplying, so it cannot
         * overflow: 120 gives 120000, and 0 or -5 give 1000.
         */
        private static long secondsToMillis(int seconds) {
            return Math.max(1, seconds) * 1000L;
        }

        /**
         * Rounds down and never reports below 1: 1500 gives 1, and 500 also gives 1.
         */
        private static long millisToSeconds(long millis) {
            return Math.max(1L, millis / 1000L);
        }

        private static String formatPos(BlockPos pos) {
            return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        }

        /**
         * Locale.ROOT keeps case folding the same in every system locale.
         */
        private static boolean containsIgnoreCase(String message, String pattern) {
            return message.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
        }

        /**
         * Null and blank patterns are skipped rather than matched.
         */
        private static boolean containsAnyIgnoreCase(String message, String[] patterns) {
            for (String pattern : patterns) {
                if (pattern != null && !pattern.isBlank() && containsIgnoreCase(message, pattern)) {
                    return true;
                }
            }
            return false;
        }

        private static void showClientMessage(Minecraft minecraft, String message) {
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_(message), true);
            }
        }

        /**
         * Same as showClientMessage apart from the flag passed. Both do nothing without a player.
         */
        private static void showChatMessage(String message) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_(message), false);
            }
        }
    }
}
