/*
 * Gives a player a water power: applyPassives refreshes conduit power and dolphin's grace, and at
 * level 2 or higher a sneaking arm swing fires a bubble beam, at most once per 15 seconds. The
 * beam is a task run every tick, for at most 60 runs, while the player stays online and sneaking;
 * it damages and pushes entities along a 10-block line. On each run the beam registers itself with
 * BeamClashRegistry and asks for a clash. If there is one, the beam is drawn only up to the clash
 * point and deals no damage. The beam task, onRemove and the HUD text share the cooldowns map and
 * the active set.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class HydrokinesisPower implements PermanentPower {
    private static final long COOLDOWN_MS = 15_000L;
    private static final int MAX_TICKS = 60;
    private static final double RANGE = 10.0D;

    private final SerumPlugin plugin;
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds players whose beam task is running; removing a UUID here makes that task stop on its
     * next run.
     */
    private final Set<UUID> active = new HashSet<>();

    public HydrokinesisPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "hydrokinesis";
    }

    @Override
    public String getDisplayName() {
        return "Hydrokinesis";
    }

    @Override
    public void applyPassives(Player player, int level) {
        // Both effects last 200 ticks at amplifier 0, so they run out unless applyPassives is
        // called again within that time.
        player.addPotionEffect(new PotionEffect(PotionEffectType.CONDUIT_POWER, 200, 0, false, false, true), true);
        player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 200, 0, false, false, true), true);
    }

    @Override
    public void onRemove(Player player, int level) {
        UUID uuid = player.getUniqueId();
        active.remove(uuid);
        cooldowns.remove(uuid);
        BeamClashRegistry.unregister(uuid);
        player.removePotionEffect(PotionEffectType.CONDUIT_POWER);
        player.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
    }

    @Override
    public void cleanup(Player player) {
        // Level 0 is passed only because onRemove takes a level, which it does not use.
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
        if (!tryUse(player)) {
            return;
        }
        startBeam(player);
    }

    private boolean tryUse(Player player) {
        long now = System.currentTimeMillis();
        // A player with no entry gets 0, so the first use always passes, since now minus 0 is far
        // above 15000.
        long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < COOLDOWN_MS) {
            return false;
        }
        // The time is stored when the beam starts, so a beam fired at T allows the next at
        // T+15000, whether or not the first is still running.
        cooldowns.put(player.getUniqueId(), now);
        return true;
    }

    private void startBeam(Player player) {
        UUID uuid = player.getUniqueId();
        active.add(uuid);
        new BukkitRunnable() {
            int ticks = 0;
            final Set<UUID> hitThisTick = new HashSet<>();

            @Override
            public void run() {
                // Checking active lets onRemove end a running beam.
                if (!player.isOnline() || !player.isSneaking() || !active.contains(uuid)) {
                    stop();
                    return;
                }
                ticks++;
                // Sample points are 0.35 apart but each search box reaches 0.5, so one entity can
                // fall in several boxes; this set limits it to one hit per tick.
                hitThisTick.clear();

                Location start = player.getEyeLocation().clone();
                Vector dir = start.getDirection().normalize();
                BeamClashRegistry.register(uuid, BeamClashRegistry.BeamType.WATER, start, dir, RANGE);
                BeamClashRegistry.ClashResult clash = BeamClashRegistry.findClash(uuid, BeamClashRegistry.BeamType.WATER, start, dir, RANGE);

                double renderTo = RANGE;
                if (clash != null) {
                    // A clash 4 blocks ahead cuts drawing to 4, giving points 0.5 to 3.65.
                    renderTo = start.distance(clash.location());
                }

                // With no clash this draws 28 points, from 0.5 to 9.95 (0.5 + 27 × 0.35).
                for (double d = 0.5D; d <= renderTo; d += 0.35D) {
                    Location point = start.clone().add(dir.clone().multiply(d));
                    player.getWorld().spawnParticle(Particle.BUBBLE, point, 3, 0.02D, 0.02D, 0.02D, 0.0D);
                    if (clash != null) {
                        continue;
                    }
                    for (Entity e : player.getWorld().getNearbyEntities(point, 0.5D, 0.5D, 0.5D)) {
                        if (e.equals(player)) continue;
                        if (!(e instanceof Damageable damageable)) continue;
                        if (!hitThisTick.add(e.getUniqueId())) continue;
                        damageable.damage(2.2D, player);
                        // Adds a push of 0.10 along the aim, with the vertical part set to 0.01,
                        // to the entity's current velocity.
                        Vector knock = dir.clone().multiply(0.10D).setY(0.01D);
                        e.setVelocity(e.getVelocity().add(knock));
                    }
                }

                if (clash != null) {
                    BeamClashRegistry.spawnClashEffect(clash);
                }

                if (ticks >= MAX_TICKS) {
                    stop();
                }
            }

            private void stop() {
                // The beam is unregistered before the UUID leaves active, so other beams stop
                // clashing with it.
                BeamClashRegistry.unregister(uuid);
                active.remove(uuid);
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    @Override
    public String getHudText(Player player, int level) {
        if (level < 2) return "Hydro Lv.1";
        // For example, a beam used 6000 ms ago leaves 9000 ms and shows "Beam 9.0s"; once the
        // cooldown has passed, the value is clamped at 0 and shows Ready.
        long remain = Math.max(0L, COOLDOWN_MS - (System.currentTimeMillis() - cooldowns.getOrDefault(player.getUniqueId(), 0L)));
        return remain > 0 ? "Hydro Lv.2 | Beam " + String.format("%.1fs", remain / 1000.0) : "Hydro Lv.2 | Beam Ready";
    }
}
