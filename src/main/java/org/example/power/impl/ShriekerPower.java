/*
 * Provides an aura held by sneaking and, at level 2 or above, a charged sonic blast. While the
 * player sneaks, applyPassives makes mobs and players in an 18-block box glow and gives players
 * Darkness. It keeps, per caster, the set of entities it lit, so those that leave are turned off
 * on the next pass, and releasing sneak clears them all. A sneaking arm swing off cooldown starts
 * a 30-tick charge task. Holding sneak to the end stamps the cooldown and fires a blast that
 * damages and knocks back each entity once along an 18-block line, stopping at a solid block.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class ShriekerPower implements PermanentPower {
    private final SerumPlugin plugin;
    private final Map<UUID, Long> sonicCooldowns = new HashMap<>();
    /**
     * Players with a charge task running. This set blocks a second charge, and removing an entry
     * aborts the task on its next tick.
     */
    private final Set<UUID> charging = new HashSet<>();
    /**
     * Maps each caster's id to the ids it made glow on its last aura pass. Each pass replaces the
     * whole set, and clearGlow drops the entry.
     */
    private final Map<UUID, Set<UUID>> glowingEntities = new HashMap<>();
    private static final long SONIC_CD_MS = 15000;
    private static final int CHARGE_TICKS = 30;
    private static final double AURA_RADIUS = 18.0;
    private static final double SONIC_RANGE = 18.0;

    public ShriekerPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    public String getId() {
        return "shrieker";
    }

    public String getDisplayName() {
        return "Shrieker";
    }

    public void onGrant(Player player, int level) {
        this.applyPassives(player, level);
    }

    public void onJoin(Player player, int level) {
        this.applyPassives(player, level);
    }

    public void applyPassives(Player player, int level) {
        // Glow follows the sneak state at each call: a sneaking caster refreshes the aura;
        // otherwise every entity it lit is turned off.
        if (player.isSneaking()) {
            this.applyAura(player);
        } else {
            this.clearGlow(player);
        }

    }

    public void onRemove(Player player, int level) {
        this.sonicCooldowns.remove(player.getUniqueId());
        this.charging.remove(player.getUniqueId());
        this.clearGlow(player);
    }

    public void cleanup(Player player) {
        this.onRemove(player, 0);
    }

    public void handleAnimation(PlayerAnimationEvent event, int level) {
        if (level >= 2) {
            Player player = event.getPlayer();
            if (player.isSneaking()) {
                UUID id = player.getUniqueId();
                if (!this.charging.contains(id)) {
                    long now = System.currentTimeMillis();
                    // A missing entry reads as 0, so the first blast is never on cooldown.
                    long last = this.sonicCooldowns.getOrDefault(id, 0L);
                    if (now - last >= SONIC_CD_MS) {
                        this.startSonicCharge(player);
                    }
                }
            }
        }
    }

    private void applyAura(Player player) {
        World world = player.getWorld();
        UUID playerId = player.getUniqueId();
        Set<UUID> nowGlowing = new HashSet<>();

        // Half-extents of 18 make this a 36-block cube, not a sphere, so its corners reach farther
        // than 18 blocks.
        for(Entity entity : world.getNearbyEntities(player.getLocation(), AURA_RADIUS, AURA_RADIUS, AURA_RADIUS)) {
            // Only mobs and players qualify, so other living entities such as armor stands are
            // skipped.
            if (!entity.equals(player) && entity instanceof LivingEntity living && (entity instanceof Mob || entity instanceof Player)) {
                living.setGlowing(true);
                nowGlowing.add(living.getUniqueId());
                if (living instanceof Player target) {
                    // 60 forced ticks of Darkness, so a target stays darkened only while passes
                    // repeat within three seconds.
                    target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 60, 0, false, false, true), true);
                }
            }
        }

        // Entities lit on the last pass but absent now are turned off; one that changed world or
        // despawned is not found by findEntity and is skipped.
        Set<UUID> old = this.glowingEntities.getOrDefault(playerId, new HashSet<>());

        for(UUID oldId : old) {
            if (!nowGlowing.contains(oldId)) {
                Entity oldEntity = this.findEntity(world, oldId);
                if (oldEntity instanceof LivingEntity oldLiving) {
                    oldLiving.setGlowing(false);
                }
            }
        }

        this.glowingEntities.put(playerId, nowGlowing);
        world.spawnParticle(Particle.SCULK_SOUL, player.getLocation().clone().add(0.0D, 1.0D, 0.0D), 5, 0.4D, 0.5D, 0.4D, 0.02D);
    }

    private void clearGlow(Player player) {
        // Removing the entry first means a second call finds nothing and does nothing.
        Set<UUID> old = this.glowingEntities.remove(player.getUniqueId());
        if (old != null && !old.isEmpty()) {
            World world = player.getWorld();

            for(UUID id : old) {
                Entity entity = this.findEntity(world, id);
                if (entity instanceof LivingEntity living) {
                    living.setGlowing(false);
                }
            }

        }
    }

    /**
     * Linear scan over every entity in the given world, so each lookup takes time in proportion to
     * that world's entity count; returns null when none matches.
     */
    private Entity findEntity(World world, UUID id) {
        for(Entity entity : world.getEntities()) {
            if (entity.getUniqueId().equals(id)) {
                return entity;
            }
        }

        return null;
    }

    private void startSonicCharge(Player player) {
        UUID id = player.getUniqueId();
        this.charging.add(id);
        World world = player.getWorld();
        world.playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_CHARGE, 1.0F, 1.1F);
        new BukkitRunnable() {
            int ticks = 0;

            public void run() {
                // Releasing sneak, going offline or being removed from charging aborts the charge
                // without setting any cooldown.
                if (player.isOnline() && player.isSneaking() && charging.contains(id)) {
                    ++this.ticks;
                    player.getWorld().spawnParticle(Particle.SCULK_SOUL, player.getLocation().clone().add(0.0D, 1.2D, 0.0D), 4, 0.35D, 0.35D, 0.35D, 0.02D);
                    // ticks is incremented before the check and the task starts with no delay, so
                    // the blast fires on the 30th run, about 1.5 seconds after the swing.
                    if (this.ticks >= CHARGE_TICKS) {
                        charging.remove(id);
                        // The cooldown is stamped only when the blast fires, so an aborted charge
                        // can be retried at once.
                        sonicCooldowns.put(id, System.currentTimeMillis());
                        fireSonicBlast(player);
                        this.cancel();
                    }

                } else {
                    charging.remove(id);
                    this.cancel();
                }
            }
        }.runTaskTimer(this.plugin, 0L, 1L);
    }

    private void fireSonicBlast(Player player) {
        World world = player.getWorld();
        Location start = player.getEyeLocation().clone();
        Vector dir = start.getDirection().normalize();
        world.playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.4F, 1.0F);
        Set<UUID> hit = new HashSet<>();

        // Steps of 0.35 from 0.5 to 18 give about 50 sample points.
        for(double d = 0.5D; d <= SONIC_RANGE; d += 0.35D) {
            Location point = start.clone().add(dir.clone().multiply(d));
            world.spawnParticle(Particle.SONIC_BOOM, point, 1, 0.0D, 0.0D, 0.0D, 0.0D);

            for(Entity entity : world.getNearbyEntities(point, 0.75D, 0.75D, 0.75D)) {
                if (!entity.equals(player) && entity instanceof Damageable damageable) {
                    // One 10-damage hit per entity per blast, however many sample boxes it falls
                    // in.
                    if (hit.add(entity.getUniqueId())) {
                        damageable.damage(10.0D, player);

                        Vector knock = dir.clone().multiply(1.1D).setY(0.25D);
                        entity.setVelocity(entity.getVelocity().add(knock));
                    }
                }
            }

            // The block check comes after damage, so entities around the first solid point are
            // still hit before the beam stops there.
            if (point.getBlock().getType().isSolid()) {
                break;
            }
        }

    }

    public String getHudText(Player player, int level) {
        if (level < 2) {
            return player.isSneaking() ? "Shrieker Lv.1 | Aura Active" : "Shrieker Lv.1 | Shift Aura";
        } else {
            long remain = Math.max(0L, SONIC_CD_MS - (System.currentTimeMillis() - this.sonicCooldowns.getOrDefault(player.getUniqueId(), 0L)));
            // Charging takes priority over the countdown; otherwise, 6,000 ms after a blast it
            // shows Sonic 9.0s.
            String sonic = this.charging.contains(player.getUniqueId()) ? "Charging Sonic" : (remain > 0L ? "Sonic " + String.format("%.1fs", remain / 1000.0D) : "Sonic Ready");
            return player.isSneaking() ? "Shrieker Lv.2 | Aura Active | " + sonic : "Shrieker Lv.2 | Shift Aura | " + sonic;
        }
    }
}
