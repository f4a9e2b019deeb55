/*
 * Applies players' secondary powers. Hits by a player, or by a projectile that player shot, apply
 * poison or fire depending on the resolved power id. An arm swing while sneaking makes a player
 * with the teleportation power blink along their view. The blink is limited by a per-player
 * cooldown map shared across calls.
 */
package org.example.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.example.data.PlayerPowerManager;

public final class SecondaryPowerEffectListener implements Listener {

    private static final long TELEPORT_CD_MS = 5_000L;
    private static final double TELEPORT_RANGE = 10.0D;

    private final PlayerPowerManager playerPowerManager;
    /**
     * Holds the last successful teleport time per player UUID. Only onAnimation writes to it, and
     * only once the cooldown check passes.
     */
    private final Map<UUID, Long> teleportCooldowns = new HashMap<>();

    public SecondaryPowerEffectListener(PlayerPowerManager playerPowerManager) {
        this.playerPowerManager = playerPowerManager;
    }

    /**
     * HIGHEST priority runs this after lower-priority handlers, and ignoreCancelled skips hits
     * that another handler cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        Player attacker = getAttackingPlayer(event);
        if (attacker == null) return;
        if (!(event.getEntity() instanceof LivingEntity victim)) return;

        playerPowerManager.resolveSecondaryPower(attacker.getUniqueId()).ifPresent(secondary -> {
            // Lower-casing makes the power id match case-insensitively, and any other id falls
            // through to the empty default.
            switch (secondary.powerId().toLowerCase()) {
                // 100 ticks is five seconds at 20 ticks per second, and amplifier 0 is level I.
                case "poison" -> victim.addPotionEffect(
                    new PotionEffect(PotionEffectType.POISON, 100, 0, false, true, true),
                    true
                );
                case "pyrokinesis" -> {
                    // Math.max keeps a longer existing burn: 40 ticks becomes 100, while 160 stays
                    // 160.
                    victim.setFireTicks(Math.max(victim.getFireTicks(), 100));
                    victim.getWorld().spawnParticle(
                        Particle.FLAME,
                        victim.getLocation().clone().add(0.0D, 1.0D, 0.0D),
                        12,
                        0.25D, 0.45D, 0.25D,
                        0.03D
                    );
                }
                default -> { }
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAnimation(PlayerAnimationEvent event) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) return;

        playerPowerManager.resolveSecondaryPower(player.getUniqueId()).ifPresent(secondary -> {
            if (!secondary.powerId().equalsIgnoreCase("teleportation")) return;

            // A player with no entry defaults to 0, so their first use always passes. For example,
            // last 10_000 and now 13_000 gives 3_000, which is under 5_000, so nothing happens.
            long now = System.currentTimeMillis();
            long last = teleportCooldowns.getOrDefault(player.getUniqueId(), 0L);
            if (now - last < TELEPORT_CD_MS) return;

            // The time is stored before teleporting, so the cooldown starts even if the teleport
            // goes nowhere.
            teleportCooldowns.put(player.getUniqueId(), now);
            teleport(player);
        });
    }

    private void teleport(Player player) {
        Location start = player.getLocation();
        // Normalising the direction makes multiply(d) step exactly d blocks along the gaze.
        Vector dir = player.getEyeLocation().getDirection().normalize();

        // Step along the view direction until a solid block blocks the feet or head position
        Location destination = start.clone();
        // It probes 1 to 10 blocks ahead and keeps the last clear spot. If the first probe is
        // solid, destination stays at the start location.
        for (double d = 1.0D; d <= TELEPORT_RANGE; d += 1.0D) {
            // Each probe starts at the eye and not the feet. Destination is that point plus a
            // clear block above it.
            Location check = player.getEyeLocation().clone().add(dir.clone().multiply(d));
            Location feet = check.clone();
            Location head = check.clone().add(0.0D, 1.0D, 0.0D);

            if (feet.getBlock().getType().isSolid()) break;
            if (head.getBlock().getType().isSolid()) break;

            destination = feet;
        }

        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().clone().add(0.0D, 1.0D, 0.0D), 45, 0.4D, 0.6D, 0.4D, 0.15D);
        player.teleport(destination);
        // Resetting fall distance discards any fall built up before the blink, so landing does not
        // apply it.
        player.setFallDistance(0.0F);

        player.getWorld().spawnParticle(Particle.PORTAL, destination.clone().add(0.0D, 1.0D, 0.0D), 45, 0.4D, 0.6D, 0.4D, 0.15D);
        player.getWorld().playSound(destination, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
    }

    /**
     * Returns a player who hit directly or shot the projectile. Any other damager, such as a mob
     * or a projectile without a player shooter, yields null.
     */
    private Player getAttackingPlayer(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (damager instanceof Player player) return player;
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player player) return player;
        return null;
    }
}
