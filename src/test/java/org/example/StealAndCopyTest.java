package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 21 and 22: steal, store, select and transfer powers; copy the nearest player's active power.
 */
class StealAndCopyTest extends ServerTestBase {

    @Test
    void stealStoresTheNearestPowerThenSelectsAndTransfers() throws Exception {
        // The lock is cut to one second so the two steals below fit into short sleeps.
        lockSeconds("steal-power", 1);
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        StandInPlayer bob = join("Bob");
        // Alex is placed three blocks nearer on z than Bob, so Alex's power is the one expected to
        // be taken first.
        alex.teleport(at(0.5, 64, 3.5));
        bob.teleport(at(0.5, 64, 6.5));
        console("projects setpower Steve primary steal 1");
        console("projects setpower Alex primary heat_vision 1");
        console("projects setpower Bob primary flight 1");

        server.tick(20);
        // The ticks run the plugin's timers, and the one-second sleep lets the shortened lock pass
        // before the next ticks.
        Thread.sleep(1000);
        server.tick(40);
        assertTrue(console("projects check Alex").contains("no powers"), "the nearest power is stolen");
        assertTrue(console("projects check Bob").contains("Flight"));
        assertTrue(console("projects check Steve").contains("Active: §bHeat Vision"), "a first stored power is active");
        server.tick(40);
        // Colour codes are stripped first: each § plus the character after it is removed, so
        // "§aStored: §f1" becomes "Stored: 1".
        assertTrue(lastActionBar(steve).replaceAll("§.", "").contains("Stored: 1 | Selected: #1 Heat Vision Lv.1 | Stealing: Flight"), lastActionBar(steve));

        // A second lock period passes, so the next steal takes Bob's power.
        Thread.sleep(1000);
        server.tick(40);
        assertTrue(console("projects stored Steve").contains("#2 §bFlight"), "then Bob's, the next nearest");
        assertTrue(console("projects check Bob").contains("no powers"));
        // The index is one-based, so 2 picks Flight, the second stored entry.
        console("projects selectstored Steve 2");
        assertTrue(console("projects check Steve").contains("Active: §bFlight"));
        assertTrue(steve.getAllowFlight(), "the selected stored power's passives apply");

        // Sneaking stays on from here, so the swing fired below also counts as shift + swing.
        steve.setSneaking(true);
        PlayerSwapHandItemsEvent shiftF = fire(new PlayerSwapHandItemsEvent(steve, new ItemStack(Material.AIR), new ItemStack(Material.AIR)));
        // The plugin must cancel the swap so that shift + F acts as the transfer key instead of
        // swapping hands.
        assertTrue(shiftF.isCancelled());
        assertTrue(console("projects check Alex").contains("Primary: §bFlight §7Lv.1"), "shift + F gives Alex, looked at, the selection");
        assertTrue(console("projects check Steve").contains("Active: §bHeat Vision"), "the remaining stored power is selected");

        alex.teleport(at(0.5, 64, 10.5));
        // Bob now stands where Alex stood, so a transfer by swing would reach Bob.
        bob.teleport(at(0.5, 64, 3.5));
        steve.getMessages().clear();
        fire(new PlayerAnimationEvent(steve));
        assertTrue(console("projects check Bob").contains("no powers"), "the stolen Heat Vision's shift + swing gives nothing away");
        assertTrue(steve.getMessages().stream().noneMatch(message -> message.contains("transfer")), steve.getMessages().toString());

        console("projects clearpower Steve");
        steve.getActionBars().clear();
        server.tick(40);
        // The bars are cleared first, so only the bars sent after clearpower are checked.
        assertTrue(steve.getActionBars().stream().noneMatch(bar -> bar.contains("Heat Vision")), "clearpower ends the stolen override");
    }

    @Test
    void copyTakesTheNearestActivePowerAfterTheLockTime() throws Exception {
        // Only the copy-power section's lock is changed, because lockSeconds replaces just the
        // first lock-seconds after that section name.
        lockSeconds("copy-power", 1);
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        StandInPlayer bob = join("Bob");
        alex.teleport(at(3.5, 64, 0.5));
        // Bob stands 20 blocks from Alex on x (23.5 minus 3.5), which the test expects to be
        // beyond copy range.
        bob.teleport(at(23.5, 64, 0.5));
        console("projects setpower Steve primary copy 1");
        console("projects setpower Alex primary flight 1");
        console("projects setpower Bob primary copy 1");
        // Tab completion must offer copy for the prefix c in the power-name position.
        assertTrue(server.tabComplete(server.getConsoleSender(), "projects setpower Steve primary c").contains("copy"));

        server.tick(1);
        Thread.sleep(1000);
        server.tick(1);
        // The copied Flight becomes the active power while the primary slot still reads Copy.
        assertTrue(console("projects check Steve").contains("Primary: §bCopy §7Lv.1 §8| §aSecondary: §dNone §7Lv.0 §8| §aActive: §bFlight"));
        assertTrue(console("projects check Bob").contains("Active: §bCopy"), "20 blocks away is out of range");
        server.tick(20);
        // Twenty more ticks give the action-bar timer time to show the copied power.
        assertTrue(lastActionBar(steve).contains("Flight Lv.1"), lastActionBar(steve));
        assertTrue(steve.getAllowFlight());

        console("projects clearpower Steve");
        steve.getActionBars().clear();
        server.tick(40);
        assertTrue(steve.getActionBars().stream().noneMatch(bar -> bar.contains("Flight")), "clearpower ends the copied override");
        // Clearing must also remove the flight the copied power granted.
        assertFalse(steve.getAllowFlight());
    }

    Location at(double x, double y, double z) {
        // Every location is in the server's single world returned by getWorld.
        return new Location(server.getWorld(), x, y, z);
    }

    void lockSeconds(String section, int seconds) throws Exception {
        Path config = new File(serverFolder.toFile(), "plugins/ProjectS/config.yml").toPath();
        // With (?s) the lazy .*? can cross line breaks, so the match runs from the section name to
        // the first lock-seconds after it, and $1 keeps that text while the digits are replaced.
        // For example, "steal-power:\n  lock-seconds: 5" becomes "steal-power:\n  lock-seconds:
        // 1".
        Files.writeString(config, Files.readString(config).replaceFirst("(?s)(" + section + ":.*?lock-seconds: )\\d+", "$1" + seconds));
        // Reloading makes the plugin read the edited file.
        console("projects reload");
    }
}
