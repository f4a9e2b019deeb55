/*
 * Connects one shared NecromancyPower instance to deaths, damage and targeting. A player counts as
 * a necromancer only when their resolved active power is that exact instance. Deaths tell the
 * power about minion losses and credit kills made by a necromancer. Damage between a necromancer
 * and a living entity is cancelled when the other side is friendly to them, and is otherwise
 * reported to the power in both directions. Minions and undead that the power deems naturally
 * friendly are stopped from targeting a necromancer.
 */
package org.example.listener;

import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.example.data.PlayerPowerManager;
import org.example.power.ActivePower;
import org.example.power.PowerManager;
import org.example.power.impl.NecromancyPower;

/**
 * Collects necromancy souls and keeps minions loyal to their owner.
 */
public final class NecromancyListener implements Listener {
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;
    /**
     * This instance is compared by reference in resolveNecromancy, so it must be the same object
     * that powerManager returns for the necromancy id.
     */
    private final NecromancyPower necromancyPower;

    /**
     * Creates a necromancy listener.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     * @param necromancyPower necromancy power instance
     */
    public NecromancyListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager,
            NecromancyPower necromancyPower
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
        this.necromancyPower = necromancyPower;
    }

    /**
     * MONITOR runs after every other priority, so the death is final by the time minion losses and
     * kills are recorded.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // A minion's death is reported before the killer check and whether or not its owner still
        // has necromancy.
        if (necromancyPower.isMinion(dead)) {
            necromancyPower.onMinionDeath(dead);
        }

        Player killer = dead.getKiller();
        if (killer == null) {
            return;
        }
        // Only kills credited to a player count, and only when that killer's active power is
        // necromancy.
        resolveNecromancy(killer).ifPresent(active -> necromancyPower.handleMobKill(killer, dead, active.level()));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity attacker = event.getDamager();
        // Projectile damage is credited to its living shooter, so shots from or at necromancers
        // follow the same rules as melee.
        if (attacker instanceof Projectile projectile && projectile.getShooter() instanceof LivingEntity shooter) {
            attacker = shooter;
        }
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return;
        }

        // First comes the case where the necromancer is hit. Damage from a friendly attacker is
        // cancelled, and any other attacker is reported to the power.
        if (event.getEntity() instanceof Player owner && resolveNecromancy(owner).isPresent()) {
            if (necromancyPower.isFriendlyToOwner(owner.getUniqueId(), livingAttacker)) {
                event.setCancelled(true);
                return;
            }
            necromancyPower.handleOwnerAttacked(owner, livingAttacker);
        }

        // Next comes the case where the necromancer attacks. Hits on entities friendly to them are
        // cancelled. If both sides are necromancers, both checks run unless the first one cancels
        // and returns.
        if (livingAttacker instanceof Player owner
                && event.getEntity() instanceof LivingEntity victim
                && resolveNecromancy(owner).isPresent()) {
            if (necromancyPower.isFriendlyToOwner(owner.getUniqueId(), victim)) {
                event.setCancelled(true);
                return;
            }
            necromancyPower.handleOwnerAttack(owner, victim);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        // Targets that are not players, and players without necromancy, return early.
        if (!(event.getTarget() instanceof Player player) || resolveNecromancy(player).isEmpty()) {
            return;
        }
        Entity entity = event.getEntity();
        if (necromancyPower.isMinion(entity) || necromancyPower.isNaturallyFriendlyUndead(entity)) {
            event.setCancelled(true);
        }
    }

    private Optional<ActivePower> resolveNecromancy(Player player) {
        return playerPowerManager.resolveActivePower(player.getUniqueId())
                .filter(active -> powerManager.getPower(active.powerId()).orElse(null) == necromancyPower);
    }
}
