/*
 * Hands each flight toggle request of a player whose resolved active power is FlightPower to that
 * power, together with the active level. The whole event is passed, so the power decides whether
 * to cancel it or adjust flight.
 */
package org.example.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;
import org.example.power.impl.FlightPower;

/**
 * Passes double jumps (flight toggles) of flight players to the flight power.
 */
public final class FlightToggleListener implements Listener {
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a flight toggle listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public FlightToggleListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    /**
     * ignoreCancelled skips toggles that another listener has already refused, so the power only
     * sees requests that are still allowed.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        playerPowerManager.resolveActivePower(event.getPlayer().getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> {
                    if (power instanceof FlightPower flightPower) {
                        // Players with any other power keep the default toggle behaviour, because
                        // nothing here touches their event.
                        flightPower.handleToggleFlight(event, active.level());
                    }
                })
        );
    }
}
