package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.example.data.PlayerPowerManager;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 1-3 and 7: enable and disable, data across a restart, join and quit, reload.
 */
class StartAndDataTest extends ServerTestBase {

    @Test
    void enableSetsEverythingUpAndDisableSavesPlayers() throws Exception {
        // The plugin's data folder is plugins/ProjectS inside the per-test server folder, and both
        // YAML files must already exist right after enable.
        File dataFolder = new File(serverFolder.toFile(), "plugins/ProjectS");
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(new File(dataFolder, "players.yml").isFile());
        assertNotNull(plugin.getCommand("projects").getExecutor());
        assertNotNull(server.getRecipe(new NamespacedKey(plugin, "energy_ring_recipe")));
        assertNotNull(server.getRecipe(new NamespacedKey(plugin, "project_s_journal_recipe")));
        assertNotNull(server.getRecipe(new NamespacedKey(plugin, "enhanced_s_gene_recipe")));
        // This is only a lower bound, so registering more listeners does not break it.
        assertTrue(server.getPluginManager().getHandlerCount() > 40);
        // The count is exact, so adding or removing a task scheduled at enable fails this line.
        assertEquals(4, server.getScheduler().getPendingCount(), "three timers and the copy timer");

        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary flight 2");
        assertTrue(steve.getAllowFlight());
        // Stopping inside the test, before the @AfterEach stop, triggers the save and cleanup
        // checked below.
        server.stop();

        assertFalse(steve.getAllowFlight(), "powers cleaned up on disable");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(dataFolder, "players.yml"));
        // Saved entries are keyed by the player's UUID, then the slot, then power.
        assertEquals("flight", saved.getString(steve.getUniqueId() + ".primary.power"));
    }

    @Test
    void playerDataSurvivesRestart() throws Exception {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary steal 1");
        console("projects setpower Steve secondary speed 1");
        PlayerPowerManager players = part("playerPowerManager");
        // The power is added through the plugin's own manager, read by reflection, so the stored
        // list is covered by the save as well.
        players.addStoredPower(steve.getUniqueId(), "flight", 2);
        server.stop();

        output.reset();
        // A new server and plugin are built over the same folder, so only what was written to disk
        // carries over.
        enable();
        String check = console("projects check Steve");
        // Steve has not yet joined the new server, so either reply is accepted.
        assertTrue(check.contains("no powers") || check.contains("not found"), "Steve is offline: " + check);
        join("Steve");
        check = console("projects check Steve");
        assertTrue(check.contains("Steal"), check);
        assertTrue(check.contains("Speed"), check);
        String stored = console("projects stored Steve");
        assertTrue(stored.contains("Flight"), stored);
    }

    @Test
    void joinReappliesAndQuitCleansUp() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary flight 1");
        // Quitting must drop the flight the power granted, and joining again must restore it from
        // kept data.
        server.quit("Steve");
        assertFalse(steve.getAllowFlight(), "quit cleans up flight");

        StandInPlayer back = join("Steve");
        assertTrue(back.getAllowFlight(), "join re-applies flight");
    }

    @Test
    void reloadWorksTwice() throws Exception {
        // The edit assumes the default config holds this exact message; if it does not, replace
        // changes nothing and the assertion below fails.
        Files.writeString(new File(serverFolder.toFile(), "plugins/ProjectS/config.yml").toPath(),
                Files.readString(new File(serverFolder.toFile(), "plugins/ProjectS/config.yml").toPath())
                        .replace("reload-success: '&aProjectS reloaded.'", "reload-success: '&aReloaded again.'"));
        assertTrue(console("projects reload").contains("Reloaded again."));
        // A second reload must still succeed and still show the edited message.
        assertTrue(console("projects reload").contains("Reloaded again."));
    }
}
