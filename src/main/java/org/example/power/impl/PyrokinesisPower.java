/*
 * Gives a fire-resistance passive and, at level 2 or above, a flame beam started by swinging while
 * sneaking. handleAnimation checks the active set and the cooldown map before calling startBeam.
 * startBeam then runs a task every tick that registers the beam with BeamClashRegistry, draws it,
 * alters and ignites blocks along it, and damages entities unless a clash is found. The beam ends
 * when the player stops sneaking, goes offline, leaves the active set or reaches MAX_TICKS runs.
 * stop() then stamps the cooldown, unregisters the beam and frees the slot.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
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

public final class PyrokinesisPower implements PermanentPower {
    /**
     * Counted from when a beam ends, not when it starts, because only stop() writes this map.
     */
    private static final long COOLDOWN_MS = 15000;
    /**
     * The task runs once per tick, so 60 runs is about three seconds at the usual 20 ticks per
     * second.
     */
    private static final int MAX_TICKS = 60;
    private static final double RANGE = 10.0D;
    private final SerumPlugin plugin;
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Players with a beam running. This set blocks a second beam, and removing an entry ends the
     * running task on its next tick.
     */
    private final Set<UUID> active = new HashSet<>();

    public PyrokinesisPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    public String getId() {
        return "pyrokinesis";
    }

    public String getDisplayName() {
        return "Pyrokinesis";
    }

    public void applyPassives(Player player, int level) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 100, 0, false, false, true), true);
    }

    public void onRemove(Player player, int level) {
        UUID id = player.getUniqueId();
        this.cooldowns.remove(id);
        this.active.remove(id);
        BeamClashRegistry.unregister(id);
        player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
    }

    public void cleanup(Player player) {
        this.onRemove(player, 0);
    }

    public void handleAnimation(PlayerAnimationEvent event, int level) {
        if (level >= 2) {
            Player player = event.getPlayer();
            if (player.isSneaking()) {
                UUID uuid = player.getUniqueId();
                if (!this.active.contains(uuid)) {
                    long now = System.currentTimeMillis();
                    // A missing entry reads as 0, so a player's first beam is never on cooldown.
                    long last = this.cooldowns.getOrDefault(uuid, 0L);
                    if (now - last >= COOLDOWN_MS) {
                        this.startBeam(player);
                    }
                }
            }
        }
    }

    private void startBeam(Player player) {
        final UUID uuid = player.getUniqueId();
        this.active.add(uuid);
        new BukkitRunnable() {
            int ticks = 0;
            final Set<UUID> hit = new HashSet<>();

            public void run() {
                if (player.isOnline() && player.isSneaking() && active.contains(uuid)) {
                    ++this.ticks;
                    // Cleared every tick, so an entity takes at most one hit per tick but can be
                    // hit on each of the 60 ticks, up to 60 × 2.2 = 132 requested damage.
                    this.hit.clear();
                    World world = player.getWorld();
                    Location start = player.getEyeLocation();
                    Vector dir = start.getDirection().normalize();
                    // Re-registered each tick so the registry holds the current eye position and
                    // aim before the clash lookup.
                    BeamClashRegistry.register(uuid, BeamClashRegistry.BeamType.FIRE, start, dir, RANGE);
                    BeamClashRegistry.ClashResult clash = BeamClashRegistry.findClash(uuid, BeamClashRegistry.BeamType.FIRE, start, dir, RANGE);
                    double renderTo = RANGE;
                    if (clash != null) {
                        // On a clash the beam is drawn only up to the clash point; a clash 4
                        // blocks away limits sampling to d ≤ 4.
                        renderTo = start.distance(clash.location());
                    }
                    world.playSound(player.getLocation(), Sound.ITEM_FIRECHARGE_USE, 0.5F, 1.6F);

                    // Samples every 0.35 blocks from 0.5 out; at the full range of 10 that is
                    // about 28 points, the last near 9.95.
                    for (double d = 0.5D; d <= renderTo; d += 0.35D) {
                        Location point = start.clone().add(dir.clone().multiply(d));
                        world.spawnParticle(Particle.FLAME, point, 2, 0.01D, 0.01D, 0.01D, 0.0D);
                        world.spawnParticle(Particle.SMOKE, point, 1, 0.02D, 0.02D, 0.02D, 0.005D);
                        Block block = point.getBlock();
                        // The transform runs before ignition, so sand that becomes glass is then
                        // solid and can get fire placed above it.
                        transformBeamBlock(block);
                        igniteBlock(block);
                        // While clashing, blocks along the shortened beam still change and burn,
                        // but no entity takes damage.
                        if (clash == null) {
                            for (Entity e : world.getNearbyEntities(point, 0.55D, 0.55D, 0.55D)) {
                                if (!e.equals(player) && e instanceof Damageable damageable) {
                                    if (this.hit.add(e.getUniqueId())) {
                                        damageable.damage(2.2D, player);
                                        // Math.max keeps a longer existing burn instead of cutting
                                        // it to 80 ticks.
                                        e.setFireTicks(Math.max(e.getFireTicks(), 80));
                                        // A small push along the aim with a fixed 0.02 upward
                                        // lift, added to the current velocity rather than
                                        // replacing it.
                                        Vector knock = dir.clone().multiply(0.12D).setY(0.02D);
                                        e.setVelocity(e.getVelocity().add(knock));
                                    }
                                }
                            }
                        }
                    }

                    if (clash != null) {
                        BeamClashRegistry.spawnClashEffect(clash);
                    }

                    if (this.ticks >= MAX_TICKS) {
                        this.stop();
                    }

                } else {
                    this.stop();
                }
            }

            private void stop() {
                cooldowns.put(uuid, System.currentTimeMillis());
                BeamClashRegistry.unregister(uuid);
                active.remove(uuid);
                this.cancel();
            }
        }.runTaskTimer(this.plugin, 0L, 1L);
    }

    /**
     * Turns both sand kinds into glass and the four ice kinds into water; every other block is
     * left as it is.
     */
    private void transformBeamBlock(Block block) {
        Material type = block.getType();
        switch (type) {
            case SAND:
            case RED_SAND:
                block.setType(Material.GLASS);
                break;
            case ICE:
            case PACKED_ICE:
            case FROSTED_ICE:
            case BLUE_ICE:
                block.setType(Material.WATER);
        }

    }

    /**
     * Places fire only in an air block that sits on a solid one, so no existing block is replaced.
     */
    private void igniteBlock(Block block) {
        Block above = block.getRelative(0, 1, 0);
        if (above.getType().isAir() && block.getType().isSolid()) {
            above.setType(Material.FIRE);
        }

    }

    public String getHudText(Player player, int level) {
        if (level < 2) {
            return "Pyrokinesis Lv.1";
        } else {
            // Remaining cooldown, clamped at zero; a beam that ended 3,200 ms ago gives 15,000 -
            // 3,200 = 11,800 ms, shown as 11.8s.
            long remain = Math.max(0L, COOLDOWN_MS - (System.currentTimeMillis() - this.cooldowns.getOrDefault(player.getUniqueId(), 0L)));
            return remain > 0L ? "Pyrokinesis Lv.2 | Beam " + String.format("%.1fs", remain / 1000.0D) : "Pyrokinesis Lv.2 | Hold Shift + Click";
        }
    }
}
