/*
 * Converts experience a player picks up into power EXP while that power is below level 2. Running
 * at HIGHEST priority and skipping cancelled events, the handler loads the player's power data,
 * reads the EXP cap from config and passes the amount to PlayerPowerManager. Players whose primary
 * power id is "steal" feed their selected stored power, and all others feed their primary power.
 * The event's own amount is left unchanged.
 */
package org.example.listener;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;

/**
 * Turns picked up experience into power EXP below level 2.
 */
public final class PowerExpListener implements Listener {
    private final SerumPlugin plugin;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a power EXP listener.
     *
     * @param plugin plugin instance
     * @param playerPowerManager player state manager
     */
    public PowerExpListener(
            SerumPlugin plugin,
            PlayerPowerManager playerPowerManager
    ) {
        this.plugin = plugin;
        this.playerPowerManager = playerPowerManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onExpChange(PlayerExpChangeEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        PlayerPowerData data = playerPowerManager.getData(uuid).orElse(null);
        if (data == null) {
            return;
        }

        int amount = event.getAmount();
        // A missing key gives 100, and Math.max raises a configured 0 or negative cap to 1.
        int maxExp = Math.max(1, plugin.getConfig().getInt("power-leveling.max-exp", 100));

        // Steal players level their selected stored power, as the HUD shows.
        if ("steal".equalsIgnoreCase(data.getPrimaryPowerId())) {
            playerPowerManager.getSelectedStoredPower(uuid)
                    .filter(stored -> stored.level() < 2)
                    .ifPresent(stored -> playerPowerManager.addSelectedStoredExp(uuid, amount, maxExp));
            // Steal players return here even without a qualifying stored power, so they never fall
            // through to primary EXP.
            return;
        }

        if (data.getPrimaryPowerLevel() < 2) {
            playerPowerManager.addPrimaryExp(uuid, amount, maxExp);
        }
    }
}
