/*
 * Checks what drinking each Project S item does to a player's power data, and how picked-up
 * experience turns into power EXP shown on the action bar. Most tests give an item by console
 * command, fire a consume event for it and judge the result by whether the event stayed
 * uncancelled, by the player's last chat message and by the power data from the player power
 * manager. Config-dependent tests rewrite config.yml and reload first. Steal tests add stored
 * powers through the manager, after which EXP and enhancement go to the selected stored power and
 * not to the primary.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.Material;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;
import org.example.item.SecondarySerumItem;
import org.junit.jupiter.api.Test;

import standin.StandInInventory;
import standin.StandInPlayer;

/**
 * Jobs 9-13: S Serum, secondary serums, S Cleanser, S Enhancer and its recipe block, power EXP on the HUD.
 */
class ItemUseTest extends ServerTestBase {

    /** Gives the player one item by the console and drinks it; true when the drink went through. */
    boolean drink(StandInPlayer player, String giveType) {
        // Slot 0 is emptied first so the given item is the one read back from slot 0.
        player.getInventory().setItem(0, null);
        console("projects give " + player.getName() + " " + giveType);
        return drink(player, player.getInventory().getItem(0));
    }

    boolean drink(StandInPlayer player, ItemStack item) {
        // A drink counts as successful only when no listener cancelled the consume event.
        return !fire(new PlayerItemConsumeEvent(player, item, EquipmentSlot.HAND)).isCancelled();
    }

    PlayerPowerData data(StandInPlayer player) {
        PlayerPowerManager players = part("playerPowerManager");
        // getOrCreate means a player with no record still gets data to inspect.
        return players.getOrCreate(player.getUniqueId());
    }

    String lastMessage(StandInPlayer player) {
        // Reads the newest chat message, the one the last refusal or success wrote.
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    /** Only this power is enabled in config.yml, with this weight; then reloaded. */
    void enableOnly(String powerId, int weight) throws Exception {
        Path config = new File(serverFolder.toFile(), "plugins/ProjectS/config.yml").toPath();
        // Every enabled flag is first turned off, then the regex re-enables one power and sets its
        // weight; it matches only a two-space key line directly followed by four-space enabled and
        // weight lines. For example, enableOnly("flight", 5) rewrites "  flight:\n    enabled:
        // false\n    weight: 10" to "  flight:\n    enabled: true\n    weight: 5".
        String text = Files.readString(config).replace("enabled: true", "enabled: false")
                .replaceAll("  " + powerId + ":\n    enabled: false\n    weight: \\d+",
                        "  " + powerId + ":\n    enabled: true\n    weight: " + weight);
        // The edited text is written back before the reload, so the reload reads the new settings.
        Files.writeString(config, text);
        console("projects reload");
    }

    @Test
    void serumRollsAnEnabledPrimaryAtLevelOneOnce() throws Exception {
        // With flight the only enabled power, the roll can only land on flight, which makes the
        // assertions below exact.
        enableOnly("flight", 5);
        StandInPlayer steve = join("Steve");
        assertTrue(drink(steve, "serum"));
        assertEquals("flight", data(steve).getPrimaryPowerId());
        assertEquals(1, data(steve).getPrimaryPowerLevel());
        assertTrue(steve.getAllowFlight(), "granted and passives applied");
        assertTrue(lastMessage(steve).contains("Flight"), lastMessage(steve));

        // A second serum is refused once a primary power is held.
        assertFalse(drink(steve, "serum"), "refused while a primary is held");
        assertTrue(lastMessage(steve).contains("already have a permanent power"), lastMessage(steve));
    }

    @Test
    void serumWithNoEnabledWeightedPowerIsRefused() throws Exception {
        // Speed is enabled but with weight 0, which leaves no power the serum can roll.
        enableOnly("speed", 0);
        StandInPlayer steve = join("Steve");
        assertFalse(drink(steve, "serum"));
        assertTrue(lastMessage(steve).contains("No power is available"), lastMessage(steve));
        assertFalse(data(steve).hasPrimaryPower());
    }

    @Test
    void secondarySerumGrantsItsPowerAndRefusesTheRest() {
        SecondarySerumItem secondary = part("secondarySerumItem");
        StandInPlayer steve = join("Steve");
        assertTrue(drink(steve, secondary.create("speed", "Speed", 1)));
        assertEquals("speed", data(steve).getSecondaryPowerId());
        assertTrue(console("projects check Steve").contains("Speed"));
        // Only one secondary power is allowed; a second secondary serum is refused.
        assertFalse(drink(steve, secondary.create("poison", "Poison", 1)));
        assertTrue(lastMessage(steve).contains("already have a secondary"), lastMessage(steve));

        StandInPlayer alex = join("Alex");
        console("projects setpower Alex primary poison 1");
        // A secondary serum for the power already held as primary is refused.
        assertFalse(drink(alex, secondary.create("poison", "Poison", 1)));
        assertTrue(lastMessage(alex).contains("as your primary power"), lastMessage(alex));
        // Flight is rejected as a secondary power and reported as invalid, and Alex ends with no
        // secondary at all.
        assertFalse(drink(alex, secondary.create("flight", "Flight", 1)), "flight is no secondary");
        assertTrue(lastMessage(alex).contains("invalid"), lastMessage(alex));
        assertFalse(data(alex).hasSecondaryPower());
    }

    @Test
    void cleanserRemovesThePrimaryAndKeepsTheSecondary() {
        StandInPlayer steve = join("Steve");
        // Both slots are filled first so the test can show the cleanser clears only the primary.
        console("projects setpower Steve primary flight 1");
        console("projects setpower Steve secondary speed 1");
        assertTrue(drink(steve, "cleanser"));
        assertTrue(lastMessage(steve).contains("Flight"), lastMessage(steve));
        assertFalse(data(steve).hasPrimaryPower());
        assertFalse(steve.getAllowFlight(), "the power is cleaned up");
        assertEquals("speed", data(steve).getSecondaryPowerId());

        // With no primary left, a second cleanser is refused.
        assertFalse(drink(steve, "cleanser"), "nothing left to remove");
        assertTrue(lastMessage(steve).contains("no power to remove"), lastMessage(steve));
    }

    @Test
    void cleanserOnAStealPlayerClearsStoredPowersAndTheOverride() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary steal 1");
        PlayerPowerManager players = part("playerPowerManager");
        players.addStoredPower(steve.getUniqueId(), "flight", 1);
        // The console selects stored power 1, the only one, which must then be the active power
        // through an override.
        console("projects selectstored Steve 1");
        assertTrue(players.resolveActivePower(steve.getUniqueId()).orElseThrow().fromOverride());

        assertTrue(drink(steve, "cleanser"));
        // After the cleanser the steal player has no active power and no stored powers, and the
        // flight from the stored power is gone.
        assertTrue(players.resolveActivePower(steve.getUniqueId()).isEmpty());
        assertTrue(players.getStoredPowers(steve.getUniqueId()).isEmpty());
        assertFalse(steve.getAllowFlight());
    }

    @Test
    void enhancerNeedsFullExpAndRaisesTheLevelOnce() {
        StandInPlayer steve = join("Steve");
        assertFalse(drink(steve, "enhancer"));
        assertTrue(lastMessage(steve).contains("no power to enhance"), lastMessage(steve));

        console("projects setpower Steve primary flight 1");
        // 40 EXP is short of the 100 needed, and the refusal reports the progress as 40/100.
        fire(new PlayerExpChangeEvent(steve, 40));
        assertFalse(drink(steve, "enhancer"));
        assertTrue(lastMessage(steve).contains("40/100"), lastMessage(steve));

        // 40 plus 60 reaches 100 EXP, so the enhancer succeeds: level 1 becomes 2 and EXP resets
        // to 0.
        fire(new PlayerExpChangeEvent(steve, 60));
        assertTrue(drink(steve, "enhancer"));
        assertEquals(2, data(steve).getPrimaryPowerLevel());
        assertEquals(0, data(steve).getPrimaryPowerExp());
        assertTrue(steve.getAllowFlight());
        server.tick(20);
        // After 20 ticks the action bar for a level 2 power ends with MAX.
        assertTrue(lastActionBar(steve).endsWith("MAX"), lastActionBar(steve));

        // Level 2 is the ceiling, so a further enhancer is refused.
        assertFalse(drink(steve, "enhancer"));
        assertTrue(lastMessage(steve).contains("already Level 2"), lastMessage(steve));
    }

    @Test
    void enhancerRaisesAStealPlayersSelectedStoredPower() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary steal 1");
        // A steal primary with nothing stored has nothing for the enhancer to raise.
        assertFalse(drink(steve, "enhancer"));
        assertTrue(lastMessage(steve).contains("no stored power"), lastMessage(steve));

        PlayerPowerManager players = part("playerPowerManager");
        players.addStoredPower(steve.getUniqueId(), "flight", 1);
        // 99 EXP, one short, is refused with 99/100; another 5 makes 104, enough for the enhancer.
        fire(new PlayerExpChangeEvent(steve, 99));
        assertFalse(drink(steve, "enhancer"));
        assertTrue(lastMessage(steve).contains("99/100"), lastMessage(steve));

        fire(new PlayerExpChangeEvent(steve, 5));
        assertTrue(drink(steve, "enhancer"));
        // Both the selected stored power and the resolved active power report level 2 after
        // enhancing.
        assertEquals(2, players.getSelectedStoredPower(steve.getUniqueId()).orElseThrow().level());
        assertEquals(2, players.resolveActivePower(steve.getUniqueId()).orElseThrow().level());
        // The steal primary itself keeps level 1; only the stored power was raised.
        assertEquals(1, data(steve).getPrimaryPowerLevel(), "steal itself stays level 1");
        assertFalse(drink(steve, "enhancer"));
        assertTrue(lastMessage(steve).contains("already Level 2"), lastMessage(steve));
    }

    @Test
    void enhancerInACraftingGridGivesNoResult() {
        StandInPlayer steve = join("Steve");
        console("projects give Steve enhancer");
        StandInInventory.Crafting grid = new StandInInventory.Crafting();
        // The enhancer is put in the matrix beside a golden apple, with a result already set, so
        // the test shows the result being cleared.
        grid.setMatrix(new ItemStack[] {steve.getInventory().getItem(0), null, null, null, new ItemStack(Material.GOLDEN_APPLE)});
        grid.setResult(new ItemStack(Material.GOLDEN_APPLE));
        fire(new PrepareItemCraftEvent(steve.openInventory(grid)));
        // EnhancerRecipeListener sets the result to null as soon as any matrix slot holds the
        // enhancer.
        assertNull(grid.getResult());
    }

    @Test
    void pickedUpExperienceIsPowerExpOnTheHud() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary flight 1");
        // 30 EXP shows as 30/100 on the action bar after 20 ticks.
        fire(new PlayerExpChangeEvent(steve, 30));
        server.tick(20);
        assertTrue(lastActionBar(steve).contains("XP: §f30/100"), lastActionBar(steve));
        // 30 plus 90 is 120, yet the action bar reads 100/100, so shown power EXP stops at 100.
        fire(new PlayerExpChangeEvent(steve, 90));
        server.tick(10);
        assertTrue(lastActionBar(steve).contains("XP: §f100/100"), lastActionBar(steve));

        StandInPlayer alex = join("Alex");
        console("projects setpower Alex primary flight 2");
        // A level 2 primary gains no EXP from the same pickup.
        fire(new PlayerExpChangeEvent(alex, 30));
        assertEquals(0, data(alex).getPrimaryPowerExp(), "level 2 gains nothing");
    }

    @Test
    void aStealPlayersExpGoesToTheSelectedStoredPower() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary steal 1");
        PlayerPowerManager players = part("playerPowerManager");
        players.addStoredPower(steve.getUniqueId(), "flight", 1);
        // Two stored powers are added, flight at level 1 and speed at level 2; the 25 EXP below
        // goes to the flight power, which is the selected one at that point.
        players.addStoredPower(steve.getUniqueId(), "speed", 2);
        fire(new PlayerExpChangeEvent(steve, 25));
        assertEquals(25, players.getSelectedStoredExp(steve.getUniqueId()));
        // None of the EXP reaches the steal primary.
        assertEquals(0, data(steve).getPrimaryPowerExp());
        server.tick(20);
        assertTrue(lastActionBar(steve).contains("XP: §f25/100"), lastActionBar(steve));

        // Selecting stored power 2 switches to the level 2 speed power, which then gains nothing.
        console("projects selectstored Steve 2");
        fire(new PlayerExpChangeEvent(steve, 25));
        assertEquals(0, players.getSelectedStoredExp(steve.getUniqueId()), "a level 2 stored power gains nothing");
    }
}
