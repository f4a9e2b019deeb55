/*
 * On join, calls the resolved active power's join hook at its level. On quit, runs cleanup for
 * both the active power and the secondary power the player manager resolves. Missing records and
 * ids with no registered power are skipped without error.
 */
package org.example.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;

/**
 * Restores the active power on join and cleans power runtime state on quit.
 */
public final class PlayerConnectionListener implements Listener {
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a connection listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public PlayerConnectionListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> power.onJoin(player, active.level()))
        );
    }

    /**
     * The two cleanup calls are independent, so if the active and secondary records resolve to the
     * same power, cleanup runs on it twice.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> power.cleanup(player))
        );
        // The secondary power is cleaned up as well, so it releases its runtime state even though
        // it is not the active power at quit.
        playerPowerManager.resolveSecondaryPower(player.getUniqueId()).ifPresent(secondary ->
                powerManager.getPower(secondary.powerId()).ifPresent(power -> power.cleanup(player))
        );
    }
}
