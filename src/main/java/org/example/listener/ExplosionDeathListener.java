/*
 * Triggers the ExplosionPower death explosion at the player's active level when the dying player's
 * active power resolves to that type. A missing record, an unknown id or any other power type
 * leaves the death untouched.
 */
package org.example.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;
import org.example.power.impl.ExplosionPower;

/**
 * Triggers the explosion power's death explosion.
 */
public final class ExplosionDeathListener implements Listener {
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates an explosion death listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public ExplosionDeathListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    /**
     * HIGHEST priority means lower-priority death listeners have already handled the event before
     * the explosion is triggered.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> {
                    // This type check keeps the call away from an active power id that maps to a
                    // different power class.
                    if (power instanceof ExplosionPower explosionPower) {
                        explosionPower.deathExplosion(player, active.level());
                    }
                })
        );
    }
}
