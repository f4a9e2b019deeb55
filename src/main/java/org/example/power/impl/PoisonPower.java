/*
 * Gives players a permanent poison power. Granting it or rejoining strips poison and wither from
 * the holder, and melee hits apply poison and hunger to living victims, plus wither at level 2. At
 * level 2, an animation event while sneaking triggers a damaging area wave, limited by a
 * per-player cooldown. The animation handler writes the cooldown map, the HUD text reads it to
 * show the time left, and onRemove clears the player's entry. The wave applies its effects once,
 * then a repeating task draws rings and fog for a short time.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class PoisonPower implements PermanentPower {
    /**
     * Measured in milliseconds and compared against differences of System.currentTimeMillis
     * values.
     */
    private static final long WAVE_CD_MS = 12_000L;
    /**
     * Horizontal radius in blocks, used for the entity search box, the circular distance check and
     * the outer particle ring.
     */
    private static final double WAVE_RADIUS = 6.0;

    private final SerumPlugin plugin;
    /**
     * Maps a player UUID to the time of that player's last wave.
     */
    private final Map<UUID, Long> waveCooldowns = new HashMap<>();

    public PoisonPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "poison";
    }

    @Override
    public String getDisplayName() {
        return "Poison";
    }

    @Override
    public void onGrant(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void applyPassives(Player player, int level) {
        // Passives only clear effects already present, so poison applied later stays until this
        // runs again.
        player.removePotionEffect(PotionEffectType.POISON);
        player.removePotionEffect(PotionEffectType.WITHER);
    }

    @Override
    public void onRemove(Player player, int level) {
        waveCooldowns.remove(player.getUniqueId());
        player.removePotionEffect(PotionEffectType.POISON);
        player.removePotionEffect(PotionEffectType.WITHER);
    }

    @Override
    public void cleanup(Player player) {
        // Delegates to onRemove, which ignores its level argument.
        onRemove(player, 0);
    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        if (level < 2) {
            return;
        }

        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }

        long now = System.currentTimeMillis();
        // A player with no entry defaults to 0, so their first wave passes, because now minus 0
        // far exceeds 12000.
        long last = waveCooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < WAVE_CD_MS) {
            return;
        }

        // The timestamp is stored before the wave runs, so the cooldown starts even when no entity
        // is hit.
        waveCooldowns.put(player.getUniqueId(), now);
        doPoisonWave(player);
    }

    public void handleMeleeHit(Player attacker, Damageable victim, int level) {
        if (!(victim instanceof LivingEntity living)) {
            return;
        }

        // Level 2 gives 100 ticks of Poison II (amplifier 1), otherwise 80 ticks of Poison I. The
        // trailing true is the force argument for replacing an existing effect.
        living.addPotionEffect(new PotionEffect(PotionEffectType.POISON,
                level >= 2 ? 100 : 80,
                level >= 2 ? 1 : 0, false, true, true), true);
        living.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER,
                level >= 2 ? 120 : 80,
                0, false, true, true), true);

        if (level >= 2) {
            living.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 80, 0, false, true, true), true);
        }
    }

    private void doPoisonWave(Player player) {
        World world = player.getWorld();
        // The center is captured once, so the particle task keeps drawing at this spot even if the
        // player moves.
        Location center = player.getLocation().clone().add(0, 0.15, 0);

        world.playSound(center, Sound.ENTITY_WITCH_THROW, 1.0f, 0.8f);
        world.playSound(center, Sound.BLOCK_BREWING_STAND_BREW, 1.0f, 0.75f);

        // The box reaches 6 blocks horizontally and 2.5 vertically each way. Its corners lie
        // outside the circle, so the distance check below trims them.
        for (Entity entity : world.getNearbyEntities(center, WAVE_RADIUS, 2.5, WAVE_RADIUS)) {
            if (entity.equals(player)) {
                continue;
            }
            if (!(entity instanceof Damageable damageable)) {
                continue;
            }
            if (!(damageable instanceof LivingEntity living)) {
                continue;
            }

            double dx = entity.getLocation().getX() - center.getX();
            double dz = entity.getLocation().getZ() - center.getZ();
            // For example, dx 5 and dz 4 give a distance of about 6.40, which is over 6, so that
            // entity is skipped even though it is inside the box.
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > WAVE_RADIUS) {
                continue;
            }

            // Eight damage, attributed to the wave's caster.
            damageable.damage(8.0, player);
            living.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 140, 1), true);
            living.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 0), true);
            living.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 140, 0), true);
            living.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 100, 0), true);

            // Points from the center to the entity, including any height difference.
            Vector knock = entity.getLocation().toVector().subtract(center.toVector());
            // An entity standing exactly on the center is not pushed, since a zero vector has no
            // direction to normalize.
            if (knock.lengthSquared() > 0.0001) {
                // Y is overwritten after normalizing, so the lift is always 0.08. The horizontal
                // push is 0.35 times the horizontal share of the unit vector, so it is less than
                // 0.35 when heights differ.
                knock.normalize().multiply(0.35).setY(0.08);
                entity.setVelocity(entity.getVelocity().add(knock));
            }
        }

        // Runs at once and then every 2 ticks, and cancels on its tenth run, which is 18 ticks
        // after the first. It stops early if the caster goes offline.
        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    return;
                }

                ticks++;

                // 100 evenly spaced points around the 6-block ring, one every 3.6 degrees.
                int outerPoints = 100;
                for (int i = 0; i < outerPoints; i++) {
                    double angle = Math.PI * 2.0 * i / outerPoints;
                    double x = Math.cos(angle) * WAVE_RADIUS;
                    double z = Math.sin(angle) * WAVE_RADIUS;

                    Location point = center.clone().add(x, 0.2, z);

                    world.spawnParticle(
                            Particle.DUST,
                            point,
                            3,
                            0.04, 0.06, 0.04,
                            0.0,
                            new Particle.DustOptions(Color.fromRGB(95, 205, 70), 1.5f)
                    );

                    world.spawnParticle(
                            Particle.SMOKE,
                            point,
                            2,
                            0.03, 0.03, 0.03,
                            0.0
                    );
                }

                // A second, brighter ring drawn 2 blocks inside the outer one.
                double innerRadius = 4.0;
                int innerPoints = 80;
                for (int i = 0; i < innerPoints; i++) {
                    double angle = Math.PI * 2.0 * i / innerPoints;
                    double x = Math.cos(angle) * innerRadius;
                    double z = Math.sin(angle) * innerRadius;

                    Location point = center.clone().add(x, 0.15, z);

                    world.spawnParticle(
                            Particle.DUST,
                            point,
                            2,
                            0.03, 0.04, 0.03,
                            0.0,
                            new Particle.DustOptions(Color.fromRGB(140, 255, 120), 1.2f)
                    );
                }

                // Each run adds 30 random fog points. The radius is drawn uniformly rather than by
                // area, so points cluster toward the center.
                for (int j = 0; j < 30; j++) {
                    double angle = Math.random() * Math.PI * 2.0;
                    double r = Math.random() * WAVE_RADIUS;

                    double x = Math.cos(angle) * r;
                    double z = Math.sin(angle) * r;

                    Location fog = center.clone().add(x, 0.3, z);

                    world.spawnParticle(
                            Particle.DUST,
                            fog,
                            1,
                            0.08, 0.08, 0.08,
                            0.0,
                            new Particle.DustOptions(Color.fromRGB(110, 220, 80), 1.1f)
                    );

                    world.spawnParticle(
                            Particle.SMOKE,
                            fog,
                            1,
                            0.04, 0.04, 0.04,
                            0.0
                    );
                }

                if (ticks >= 10) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    @Override
    public String getHudText(Player player, int level) {
        if (level < 2) {
            return "Poison Lv.1";
        }

        // For example, a wave 4500 ms ago leaves 7500 ms, shown as "7.5s". With no entry the
        // difference is huge, so it clamps to 0 and reads Ready.
        long remain = Math.max(0L,
                WAVE_CD_MS - (System.currentTimeMillis() - waveCooldowns.getOrDefault(player.getUniqueId(), 0L)));
        return remain > 0 ? "Poison Lv.2 | Wave " + String.format("%.1fs", remain / 1000.0)
                : "Poison Lv.2 | Wave Ready";
    }
}
