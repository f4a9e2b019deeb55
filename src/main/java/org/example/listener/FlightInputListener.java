/*
 * Reports each input change of a player whose resolved active power is FlightPower to that power
 * as a single forward-key flag. All other inputs carried by the event are ignored.
 */
package org.example.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInputEvent;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;
import org.example.power.impl.FlightPower;

/**
 * Tracks whether flight players hold the forward key.
 */
public final class FlightInputListener implements Listener {
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a flight input listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public FlightInputListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    /**
     * This fires on any input change, including keys other than forward, so the same forward value
     * may be sent again unchanged.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInput(PlayerInputEvent event) {
        Player player = event.getPlayer();
        playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> {
                    if (power instanceof FlightPower flightPower) {
                        // Only the player and the forward flag are passed, and the active level is
                        // not sent on this path.
                        flightPower.setPressingForward(player, event.getInput().isForward());
                    }
                })
        );
    }
}
