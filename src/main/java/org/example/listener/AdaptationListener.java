/*
 * Forwards three kinds of events to the AdaptationPower instance when a player's resolved active
 * power maps to it: damage taken, newly applied harmful potion effects, and movement that crosses
 * a block boundary. Each handler does the same two-step lookup. It first finds the player's active
 * power record by UUID, then the registered power by that record's id. It does nothing if either
 * lookup is empty or the power is of another type. The active level goes with every call, and only
 * the potion handler acts on the power's answer, by cancelling the event.
 */
package org.example.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectTypeCategory;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;
import org.example.power.impl.AdaptationPower;

/**
 * Feeds damage, harmful potion effects, and movement of adaptation players to the adaptation power.
 */
public final class AdaptationListener implements Listener {
    /**
     * Turns a power id from the player's record into the registered power object.
     */
    private final PowerManager powerManager;
    /**
     * Holds each player's active power record, which supplies both the power id and the level
     * passed on.
     */
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates an adaptation listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public AdaptationListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    /**
     * HIGHEST runs after lower priorities, and ignoreCancelled skips damage that another listener
     * already cancelled. The event itself is passed on, so the power can read or change it.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> {
                    if (power instanceof AdaptationPower adaptationPower) {
                        adaptationPower.handleDamage(player, event, active.level());
                    }
                })
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        PotionEffect effect = event.getNewEffect();
        // A removed or cleared effect has no new effect, so a null new effect returns early, as do
        // beneficial and neutral effect types.
        if (!(event.getEntity() instanceof Player player)
                || effect == null
                || effect.getType().getCategory() != PotionEffectTypeCategory.HARMFUL) {
            return;
        }

        playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> {
                    if (power instanceof AdaptationPower adaptationPower
                            && adaptationPower.handleNegativePotion(player, effect.getType(), active.level())) {
                        // Cancelling stops the effect from being applied. A false result lets the
                        // effect through unchanged.
                        event.setCancelled(true);
                    }
                })
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Only moves into a different block go on, so head turns and small steps inside one block
        // skip the lookups.
        if (!event.hasChangedBlock()) {
            return;
        }

        Player player = event.getPlayer();
        // Any rise in Y between the two positions counts as a jump, so stepping up a stair or slab
        // also reports true.
        boolean jumped = event.getTo().getY() > event.getFrom().getY();
        playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                powerManager.getPower(active.powerId()).ifPresent(power -> {
                    if (power instanceof AdaptationPower adaptationPower) {
                        adaptationPower.handleMovement(player, active.level(), jumped);
                    }
                })
        );
    }
}
