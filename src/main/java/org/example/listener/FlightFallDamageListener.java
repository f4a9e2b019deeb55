/*
 * Cancels fall damage for players whose active power id equals "flight", ignoring case. The check
 * uses only the stored id and does no power object lookup.
 */
package org.example.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.example.data.PlayerPowerManager;

/**
 * Cancels fall damage to players whose active power is flight.
 */
public final class FlightFallDamageListener implements Listener {
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a flight fall damage listener.
     *
     * @param playerPowerManager player state lookup
     */
    public FlightFallDamageListener(PlayerPowerManager playerPowerManager) {
        this.playerPowerManager = playerPowerManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {
        // Any cause other than a fall, and any victim that is not a player, returns before the
        // player state is looked up.
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL || !(event.getEntity() instanceof Player player)) {
            return;
        }

        // Only the active power is checked, so a player whose resolved active power is something
        // else still takes fall damage.
        playerPowerManager.resolveActivePower(player.getUniqueId())
                .filter(active -> "flight".equalsIgnoreCase(active.powerId()))
                .ifPresent(active -> event.setCancelled(true));
    }
}
