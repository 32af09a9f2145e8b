/*
 * Checks the limits and edge cases behind the features, using the same fresh client as JobsTest.
 * The cases are bad command arguments, the inventory places the vault and gem jobs must leave
 * alone, full or missing vaults, the gg wait and pattern parsing, prestige menu detection, the
 * recovery hold, and broken or older config files. Each test reads its outcome from the log, the
 * HUD fields, the inventory or the rewritten config.
 */
package com.cyralor.baritonealong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The rules the jobs rest on, where a fault would not show at once.
class RulesTest extends ModTestBase {
    /**
     * Builds the JsonArray that config arrays are compared with; Gson's JsonArray equality
     * compares elements in order.
     */
    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        List.of(values).forEach(array::add);
        return array;
    }

    @Test
    void mineIntervalBelowOneSecondOrNotANumberIsRefused(@TempDir Path dir) throws Exception {
        start(dir);
        // 0 is below the one-second minimum and abc is not a number; both throw while parsing,
        // before the command runs.
        assertThrows(CommandSyntaxException.class, () -> type("/pmp mine 0"));
        assertThrows(CommandSyntaxException.class, () -> type("/pmp mine abc"));
        // The saved interval keeps its default of 120 after both failures.
        assertEquals(120, readConfig(dir).get("mineSeconds").getAsInt());
    }

    @Test
    void vaultAndGemsLeaveHotbarPlacesZeroToTwoAndProtectedNames(@TempDir Path dir) throws Exception {
        start(dir);
        // Places 0 and 2 lie in the hotbar range 0 to 2, and places 9, 10 and 11 hold items with
        // protected names.
        client.give(0, "dirt", 64, null);
        client.give(2, "dirt", 64, null);
        client.give(9, "diamond_pickaxe", 1, "Prison Pickaxe");
        client.give(10, "chest", 1, "Player Backpack");
        client.give(11, "turtle_egg", 1, "Pet Storage");
        // The same item without a name must be moved, which shows that the name, not the item
        // type, protects place 9.
        client.give(12, "diamond_pickaxe", 1, null);
        type("/pmp vaultnow");
        ChestMenu vault = client.open(27);
        client.ticks(60);
        assertEquals("1 diamond_pickaxe", vault.container.m_8020_(0).toString());
        // Vault slot 1 stays empty, so nothing but the unnamed pickaxe was moved.
        assertTrue(vault.container.m_8020_(1).m_41619_());
        Inventory inventory = client.player().m_150109_();
        for (int place : new int[]{0, 2, 9, 10, 11}) {
            assertFalse(inventory.m_8020_(place).m_41619_(), "place " + place);
        }

        client.give(38, "diamond_chestplate", 1, null);
        client.give(1, "amethyst_shard", 64, GEM);
        client.give(20, "amethyst_shard", 63, GEM);
        // The shards at 21 carry no name, so they are not counted as gems.
        client.give(21, "amethyst_shard", 64, null);
        log.clear();
        client.ticks(30);
        assertEquals(List.of(), log);
    }

    @Test
    void fullVaultOneGoesOnToVaultTwoThenWarnsAndCloses(@TempDir Path dir) throws Exception {
        start(dir);
        client.give(5, "dirt", 64, null);
        client.give(6, "stone", 64, null);
        client.give(7, "sand", 64, null);
        client.chat(VAULT_LINE);
        client.tick();
        // open(1) gives a vault of one slot, so only the first stack fits.
        client.open(1);
        log.clear();
        client.ticks(60);
        // With one container slot, inventory places 9 to 35 take menu slots 1 to 27 and the hotbar
        // starts at 28, so place 5 is slot 33; once that slot is full, vault 2 is tried.
        assertEquals(List.of("click container 1 slot 33 button 0 QUICK_MOVE", "sent command /vault 2"), log);

        // Vault 2 also has one slot, so the third stack, sand, stays in the inventory and the run
        // ends with the warning, the close and red HUD text.
        client.open(1);
        client.ticks(60);
        assertTrue(log.contains("chat message: Vaults: full"));
        assertTrue(log.contains("closed container 2"));
        assertEquals("Vaults: full", client.gui.text);
        assertEquals(0xFFFF5555, client.gui.color);
        assertEquals("64 sand", client.player().m_150109_().m_8020_(7).toString());
    }

    @Test
    void noVaultOpeningCountsAsFullAndAutomaticTriesWaitAMinute(@TempDir Path dir) throws Exception {
        start(dir);
        client.give(5, "dirt", 64, null);
        client.chat(VAULT_LINE);
        // No menu ever opens, so within 90 ticks both vaults are tried and counted as full.
        client.ticks(90);
        assertTrue(log.containsAll(List.of("sent command /vault 1", "sent command /vault 2", "chat message: Vaults: full")));
        assertEquals(0xFFFF5555, client.gui.color);

        log.clear();
        client.chat(VAULT_LINE);
        // A new mailbox line within the minute must not try vault 1 again.
        client.ticks(10);
        assertFalse(log.contains("sent command /vault 1"));
    }

    @Test
    void ggWaitsAMinuteIgnoresCaseAndSplitsPatterns(@TempDir Path dir) throws Exception {
        start(dir);
        // This line matches only if case is ignored; the second line comes within the 60-second
        // wait, so only one gg is sent.
        client.chat("Steve just made a PURCHASE! Thank you");
        client.tick();
        client.chat("GG Wave started!");
        client.tick();
        assertEquals(1, count("sent chat gg"));

        // Patterns are split at |, trimmed, and empty pieces are dropped, so this line gives just
        // boss down and wave 5.
        type("/pmp ggpattern  | boss down |  | wave 5 ");
        assertEquals(array("boss down", "wave 5"), readConfig(dir).get("ggPatterns"));
        // A line with no non-empty piece brings back the three default patterns.
        type("/pmp ggpattern  |  ");
        assertEquals(array("STORE PURCHASE", "just made a purchase!", "GG Wave started!"),
                readConfig(dir).get("ggPatterns"));
    }

    @Test
    void prestigeCountsOnlyTheMenusOwnSlotsAndGivesUpWithoutAMenu(@TempDir Path dir) throws Exception {
        start(dir);
        // Without a menu, the run gives up on the 60th tick after prestige now and not before.
        type("/pmp prestige now");
        client.ticks(59);
        assertFalse(log.contains("action bar: Prestige menu not found."));
        client.tick();
        assertTrue(log.contains("action bar: Prestige menu not found."));

        type("/pmp prestige now");
        // A 9-slot menu has no slot 13 of its own; the inventory slots that follow it must not
        // count, so the slot is reported as not found.
        client.open(9);
        log.clear();
        client.tick();
        assertEquals(List.of("action bar: Prestige slot not found."), log);
    }

    @Test
    void recoveryHoldIgnoresTriggersAndSurvivesLeavingAndJoining(@TempDir Path dir) throws Exception {
        start(dir);
        // The hold started by a bare disconnected line must survive a leave and a join, which
        // pauses Baritone again.
        client.chat("disconnected");
        client.leave();
        client.tick();
        log.clear();
        client.join();
        assertTrue(log.contains("baritone pause"));

        // Each of these three lines would send a command outside the hold; inside it none may.
        client.chat("Your backpack is full, use /sell to free up space!");
        client.chat(PRESTIGE_LINE);
        client.chat(VAULT_LINE);
        client.ticks(5);
        assertFalse(log.stream().anyMatch(line -> line.startsWith("sent command")));
        type("/pmp status");
        assertTrue(log.contains("chat message: Safe hold: active"));
    }

    @Test
    void unreadableConfigGivesTheDefaults(@TempDir Path dir) throws Exception {
        // Broken JSON does not stop loading; the defaults are used instead.
        writeConfig(dir, "{ not json");
        start(dir);
        type("/pmp status");
        assertTrue(log.containsAll(List.of("chat message: pos1: 9979 75 10012", "chat message: /mine reset: 120 seconds",
                "chat message: Auto vault: on (idle)")));
    }

    @Test
    void oldConfigIsReadWithVaultOnAndWrittenAgain(@TempDir Path dir) throws Exception {
        // A file without configVersion is treated as old: its vaultEnabled false is read as on,
        // and the single ggPattern string becomes the ggPatterns array.
        writeConfig(dir, "{\"pos1\": {\"x\": 1, \"y\": 2, \"z\": 3}, \"vaultEnabled\": false, \"ggPattern\": \"boss down\"}");
        start(dir);
        JsonObject config = readConfig(dir);
        assertEquals(2, config.get("configVersion").getAsInt());
        assertTrue(config.get("vaultEnabled").getAsBoolean());
        assertEquals(array("boss down"), config.get("ggPatterns"));
        // Other values, such as pos1, carry over unchanged.
        assertEquals(1, config.getAsJsonObject("pos1").get("x").getAsInt());
    }
}
