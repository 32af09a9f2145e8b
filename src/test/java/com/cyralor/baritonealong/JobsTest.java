/*
 * Drives the mod through ExampleClient and checks what each feature produces. Each test starts a
 * client in a new temporary game folder, then types /pmp commands, feeds chat lines, presses the
 * key, or advances ticks and seconds. It then compares the recorded log lines, the written config
 * file or the HUD fields with the expected result. A test checks log lines exactly when it cleared
 * the log just before the step under test, and by containment where earlier output may remain.
 */
package com.cyralor.baritonealong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// One test for each job in the list of what the mod does, in its order.
class JobsTest extends ModTestBase {
    /**
     * The temporary folder holds no config file, so every config value read below is one the mod
     * wrote itself on loading.
     */
    @Test
    void loadingRegistersKeyAndCommandsAndWritesDefaultConfig(@TempDir Path dir) throws Exception {
        start(dir);
        // Exactly one key mapping may exist; any extra registration makes the list longer and
        // fails the check.
        assertEquals(List.of("key.baritonealong.toggle_baritone"),
                client.keyMappings.getKeyMappings().stream().map(KeyMapping::getName).toList());
        type("/pmp ggstatus");
        assertTrue(log.contains("chat message: GG send cooldown: 60 seconds"));
        JsonObject config = readConfig(dir);
        // Version 2 is the format the mod writes; RulesTest shows a file without a version being
        // read and rewritten as 2.
        assertEquals(2, config.get("configVersion").getAsInt());
        assertEquals(120, config.get("mineSeconds").getAsInt());
        assertEquals(9979, config.getAsJsonObject("pos1").get("x").getAsInt());
        // Three default patterns, the same three that RulesTest gets back after typing a blank
        // pattern line.
        assertEquals(3, config.getAsJsonArray("ggPatterns").size());
        assertTrue(config.get("vaultEnabled").getAsBoolean());
    }

    @Test
    void startClearsTheSelectionOnlyInAWorldAndResumesFirstWhenPaused(@TempDir Path dir) throws Exception {
        // Leaving first means start is typed outside a world, where it must log nothing at all.
        start(dir).leave();
        log.clear();
        type("/pmp start");
        assertEquals(List.of(), log);

        client.join();
        log.clear();
        type("/pmp start");
        // The order is checked too: the old selection is cleared before the two corners are set,
        // and cleararea comes only after both exist.
        assertEquals(List.of("baritone sel clear", "baritone sel pos1 9979 75 10012", "baritone sel pos2 9956 100 9988",
                "baritone sel cleararea", "action bar: Selection clear started and /mine reset timer reset."), log);

        // The key press and tick pause automation, as keyPausesAndResumesBaritoneAndTheTimer
        // shows, so the next start must send baritone resume first.
        client.pressKey();
        client.tick();
        log.clear();
        type("/pmp start");
        assertEquals("baritone resume", log.get(0));
    }

    @Test
    void mineResetIsSentEveryInterval(@TempDir Path dir) throws Exception {
        start(dir);
        type("/pmp start");
        // mine 1 sets the reset interval to one second and saves it.
        type("/pmp mine 1");
        log.clear();
        // At one reset per second, 2.6 seconds give resets at 1 s and 2 s; a third would need 3 s.
        client.waitSeconds(2.6);
        assertEquals(2, count("sent command /mine reset"));
        assertEquals(1, readConfig(dir).get("mineSeconds").getAsInt());
    }

    @Test
    void positionsAreSavedAndUsedByTheNextStart(@TempDir Path dir) throws Exception {
        start(dir);
        // pos1 takes the typed numbers, while pos2 with no numbers yields 120 64 -35, which is
        // neither typed nor the default, so it comes from the client's state.
        type("/pmp pos1 1 2 3");
        type("/pmp pos2");
        log.clear();
        type("/pmp start");
        assertTrue(log.contains("baritone sel pos1 1 2 3"));
        assertTrue(log.contains("baritone sel pos2 120 64 -35"));
        // The new corner must reach the config file, not only the running selection.
        assertEquals(-35, readConfig(dir).getAsJsonObject("pos2").get("z").getAsInt());
    }

    @Test
    void statusShowsOneLineForEachPart(@TempDir Path dir) throws Exception {
        start(dir);
        log.clear();
        type("/pmp status");
        // Sixteen lines, one per reported part; adding or removing a part of the status changes
        // this count.
        assertEquals(16, log.size());
        assertTrue(log.stream().allMatch(line -> line.startsWith("chat message: ")));
        assertTrue(log.contains("chat message: /mine reset: 120 seconds"));
        assertTrue(log.contains("chat message: Auto vault: on (idle)"));
    }

    @Test
    void debugRenderFlipsIsSavedAndIsSentOnJoiningButNotInMobileMode(@TempDir Path dir) throws Exception {
        start(dir);
        log.clear();
        // debug flips render from false to true and sends the three Baritone render settings
        // before the chat confirmation.
        type("/pmp debug");
        assertEquals(List.of("baritone set renderSelection true", "baritone set renderGoal true",
                "baritone set renderPath true", "chat message: Baritone debug render: true."), log);
        assertTrue(readConfig(dir).get("debugRender").getAsBoolean());

        // Leaving, ticking and joining again starts a new session, in which the saved true must be
        // sent again on join.
        client.leave();
        client.tick();
        log.clear();
        client.join();
        assertTrue(log.contains("baritone set renderPath true"));

        log.clear();
        // Turning mobile mode on sends renderPath false even though debug render was turned on
        // above.
        type("/pmp mobile");
        assertTrue(log.contains("baritone set renderPath false"));
    }

    /**
     * Reads nine option values through m_231551_ in a fixed order that the expected list in the
     * mobile test must follow; List.of boxes 2 as Integer and 0.5D as Double, so an option holding
     * another number type would not compare equal.
     */
    private static List<Object> mobileOptions(Options options) {
        return List.of(options.m_231984_().m_231551_(), options.m_232001_().m_231551_(),
                options.m_232035_().m_231551_(), options.m_232018_().m_231551_(), options.m_232050_().m_231551_(),
                options.m_232060_().m_231551_(), options.m_231929_().m_231551_(), options.m_231818_().m_231551_(),
                options.m_232070_().m_231551_());
    }

    @Test
    void mobileModeLowersOptionsAndPutsThemBackAlsoOnLeaving(@TempDir Path dir) throws Exception {
        // before holds the values as the client started, so the test can check that mobile mode
        // restores them exactly.
        Options options = start(dir).minecraft.f_91066_;
        List<Object> before = mobileOptions(options);
        // The first mobile turns the mode on; typing it a second time turns it off and must
        // restore every value.
        type("/pmp mobile");
        assertEquals(List.of(2, 2, 10, 0.5D, CloudStatus.OFF, GraphicsStatus.FAST, ParticleStatus.MINIMAL, false, false),
                mobileOptions(options));
        assertTrue(log.contains("rendering reloaded"));
        type("/pmp mobile");
        assertEquals(before, mobileOptions(options));

        // Turned on a third time, the mode is ended by leaving the world instead, which must also
        // restore the values after a tick.
        type("/pmp mobile");
        client.leave();
        client.tick();
        assertEquals(before, mobileOptions(options));
    }

    @Test
    void ggLineSendsGgOnTheNextTick(@TempDir Path dir) throws Exception {
        start(dir);
        log.clear();
        // The line matches the default STORE PURCHASE pattern, but the reply is queued while the
        // chat is handled rather than sent at once.
        client.chat("[Store] STORE PURCHASE: Steve bought a rank");
        assertEquals(List.of(), log);
        client.tick();
        assertEquals(List.of("sent chat gg"), log);
    }

    @Test
    void fullBackpackSendsSell(@TempDir Path dir) throws Exception {
        start(dir);
        log.clear();
        // Like gg, the command waits for the tick, and the log must hold nothing but that one
        // command.
        client.chat("Your backpack is full, use /sell to free up space!");
        client.tick();
        assertEquals(List.of("sent command /sell"), log);
    }

    @Test
    void mailboxLineMovesTheInventoryIntoTheVaultAndClosesIt(@TempDir Path dir) throws Exception {
        start(dir);
        // Places 5 and 12 lie outside the hotbar places 0 to 2 and the items carry no name, so
        // both stacks must be moved.
        client.give(5, "dirt", 64, null);
        client.give(12, "iron_ingot", 30, null);
        log.clear();
        client.chat(VAULT_LINE);
        client.tick();
        // The mailbox line only sends /vault 1 on the next tick; the moving waits for a menu to
        // open.
        assertEquals(List.of("sent command /vault 1"), log);

        // In a 27-slot menu the container slots come first, inventory places 9 to 35 follow at 27
        // to 53, and the hotbar follows at 54, so place 12 is slot 27 + 3 = 30 and place 5 is slot
        // 54 + 5 = 59.
        ChestMenu vault = client.open(27);
        client.ticks(60);
        assertTrue(log.contains("click container 1 slot 30 button 0 QUICK_MOVE"));
        assertTrue(log.contains("click container 1 slot 59 button 0 QUICK_MOVE"));
        // The iron lands in vault slot 0 because menu slot 30 is moved before slot 59.
        assertEquals("30 iron_ingot", vault.container.m_8020_(0).toString());
        assertEquals("64 dirt", vault.container.m_8020_(1).toString());
        assertTrue(log.contains("closed container 1"));
        assertSame(client.player().f_36095_, client.player().f_36096_);
    }

    @Test
    void rankLineRunsPrestigeAndClicksSlot13OfTheMenu(@TempDir Path dir) throws Exception {
        start(dir);
        log.clear();
        client.chat(PRESTIGE_LINE);
        client.tick();
        assertEquals(List.of("sent command /prestige"), log);

        // The named item is put into slot 13 after the menu opens, so the click must find it
        // during the ticks that follow.
        ChestMenu menu = client.open(27);
        menu.container.setItem(13, new ItemStack(Items.byId("nether_star"), 1, "Prestige"));
        log.clear();
        client.ticks(7);
        // PICKUP is a plain click, unlike the shift-click QUICK_MOVE used to fill the vault.
        assertEquals("click container 1 slot 13 button 0 PICKUP", log.get(0));
        assertTrue(log.contains("sent packet close container 1"));
        assertSame(client.player().f_36095_, client.player().f_36096_);
    }

    @Test
    void gemsAreClickedOntoChestplateLeggingsAndBootsUntilAPassUsesNone(@TempDir Path dir) throws Exception {
        start(dir);
        client.give(38, "diamond_chestplate", 1, null);
        client.give(37, "diamond_leggings", 1, null);
        client.give(36, "diamond_boots", 1, null);
        client.give(20, "amethyst_shard", 64, GEM);
        log.clear();
        client.ticks(30);
        // One pass is nine clicks: for each armor place in the order 38, 37, 36, pick up the gem
        // stack at 20, click it onto that armor and put it back at 20.
        List<String> pass = List.of(38, 37, 36).stream()
                .flatMap(armor -> List.of(20, armor, 20).stream())
                .map(slot -> "click container 0 slot " + slot + " button 0 PICKUP").toList();
        assertEquals(pass, log);
        // The stack at 20 still holds 64, so this pass used no gem and passes must stop.
        assertEquals(64, client.player().m_150109_().m_8020_(20).m_41613_());

        // The log is not cleared, so an unchanged log proves the next 30 ticks clicked nothing.
        client.ticks(30);
        assertEquals(pass, log);
        // A new gem at 21 starts the passes again; the 18 lines are the first pass's nine plus
        // nine more.
        client.give(21, "amethyst_shard", 1, GEM);
        client.ticks(30);
        assertEquals(18, log.size());
    }

    @Test
    void recoveryGoesFromHubToPrisonToMineAndStarts(@TempDir Path dir) throws Exception {
        start(dir);
        type("/pmp start");
        log.clear();
        // The pause comes from the chat handling itself, with no tick in between.
        client.chat("You were disconnected from the server");
        assertEquals(List.of("baritone pause", "action bar: Recovery active - Baritone paused."), log);

        client.chat("welcome to SunRealms hub!");
        // No /prison at 9.5 s but one by 10.5 s, so the wait in the hub ends between those two
        // times.
        client.waitSeconds(9.5);
        assertFalse(log.contains("sent command /prison"));
        client.waitSeconds(1);
        assertTrue(log.contains("sent command /prison"));
        // A second hub line after /prison starts the same wait again and sends a second /prison.
        client.chat("welcome to SunRealms hub!");
        client.waitSeconds(10.5);
        assertEquals(2, count("sent command /prison"));

        // A welcome line without hub leads to /mine teleport after about ten seconds, and the
        // mining restart (cleararea) only after another ten.
        client.chat("welcome to SunRealms!");
        client.waitSeconds(10.5);
        assertTrue(log.contains("sent command /mine teleport"));
        assertFalse(log.contains("baritone sel cleararea"));
        client.waitSeconds(10.5);
        assertTrue(log.contains("baritone sel cleararea"));
    }

    @Test
    void keyPausesAndResumesBaritoneAndTheTimer(@TempDir Path dir) throws Exception {
        start(dir);
        type("/pmp start");
        type("/pmp mine 1");
        log.clear();
        client.pressKey();
        client.tick();
        assertEquals(List.of("baritone pause", "action bar: Automation paused. Press M to resume."), log);
        // With a one-second interval, 1.5 s would give a reset if the timer ran; zero resets show
        // that the pause stops it.
        client.waitSeconds(1.5);
        assertEquals(0, count("sent command /mine reset"));

        log.clear();
        client.pressKey();
        client.tick();
        assertEquals(List.of("baritone resume", "action bar: Automation resumed."), log);
        // After resuming, 1.5 s gives exactly one reset, so the timer does not also fire for the
        // time spent paused.
        client.waitSeconds(1.5);
        assertEquals(1, count("sent command /mine reset"));
    }

    @Test
    void hudDrawsVaultsInGrayAtOneAndAQuarterScale(@TempDir Path dir) throws Exception {
        start(dir);
        assertEquals("Vaults:", client.gui.text);
        assertEquals(0xFFAAAAAA, client.gui.color);
        assertEquals(1.25F, client.gui.scale);
    }

    @Test
    void configIsReadAtStart(@TempDir Path dir) throws Exception {
        // Every value here differs from its default, so each status line below proves the file was
        // read, not the defaults.
        writeConfig(dir, "{\"configVersion\": 2, \"pos1\": {\"x\": 5, \"y\": 6, \"z\": 7}, \"mineSeconds\": 30,"
                + " \"debugRender\": true, \"ggPatterns\": [\"boss down\"], \"vaultEnabled\": false,"
                + " \"prestigeEnabled\": false}");
        start(dir);
        log.clear();
        type("/pmp status");
        assertTrue(log.containsAll(List.of("chat message: pos1: 5 6 7", "chat message: /mine reset: 30 seconds",
                "chat message: Debug render: true", "chat message: GG patterns: boss down",
                "chat message: Auto prestige: off (idle)", "chat message: Auto vault: off (idle)")));
    }
}
