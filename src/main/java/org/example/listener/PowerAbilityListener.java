/*
 * Dispatches player input events to the player's resolved active power at its level. Interact,
 * entity interact, arm swing, hand swap and move events each go to the matching generic handle
 * method on the power, whatever its type. Melee hits are the exception and reach only a
 * PoisonPower through its own method. Each handler looks up the active record by UUID and then the
 * power by id, and does nothing if either is missing. The event itself is passed, so the power can
 * read or cancel it.
 */
package org.example.listener;

import org.bukkit.entity.Damageable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;
import org.example.power.impl.PoisonPower;

/**
 * Routes player input events to the active power at its level.
 */
public final class PowerAbilityListener implements Listener {
    /**
     * Turns a power id into the registered power whose handle methods receive the events.
     */
    private final PowerManager powerManager;
    /**
     * Supplies each player's active power record, with the id and level used for dispatch.
     */
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a power ability listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public PowerAbilityListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    // Air clicks arrive already cancelled, so cancelled events are not ignored here.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        // Cancelled events reach the power too, so the power must check the cancel state itself if
        // that matters to it.
        playerPowerManager.resolveActivePower(event.getPlayer().getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> power.handleInteract(event, active.level()))
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        playerPowerManager.resolveActivePower(event.getPlayer().getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> power.handleEntityInteract(event, active.level()))
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAnimation(PlayerAnimationEvent event) {
        playerPowerManager.resolveActivePower(event.getPlayer().getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> power.handleAnimation(event, active.level()))
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        playerPowerManager.resolveActivePower(event.getPlayer().getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> power.handleSwap(event, active.level()))
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Every move is forwarded, including head turns with no block change, so this path runs on
        // nearly every player tick.
        playerPowerManager.resolveActivePower(event.getPlayer().getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> power.handleMove(event, active.level()))
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMeleeHit(EntityDamageByEntityEvent event) {
        // The damager must be the player directly, so projectile hits are left out, and the victim
        // must be Damageable.
        if (!(event.getDamager() instanceof Player attacker) || !(event.getEntity() instanceof Damageable victim)) {
            return;
        }

        playerPowerManager.resolveActivePower(attacker.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> {
                    // Powers other than PoisonPower get no melee callback here.
                    if (power instanceof PoisonPower poisonPower) {
                        poisonPower.handleMeleeHit(attacker, victim, active.level());
                    }
                })
        );
    }
}
