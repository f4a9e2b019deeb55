/*
 * Fires a heat beam when a sneaking player's arm-swing animation arrives and that player's
 * cooldown has passed. The player is first pushed backward, then the beam is traced along the look
 * direction. The beam stops at the first block hit by a ray trace, or at a range set by level.
 * Along the way it turns ice into water and sand into glass, sets fire next to solid blocks, and
 * damages, ignites and knocks back entities it crosses. Cooldown timestamps in one map drive both
 * the trigger check and the HUD countdown. Level 2 doubles range and damage and lets the beam pass
 * through targets.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class HeatVisionPower implements PermanentPower {
    /**
     * Shared by tryUse and getHudText, so changing it changes both the trigger gate and the
     * displayed countdown.
     */
    private static final long COOLDOWN_MS = 2_500L;

    private final SerumPlugin plugin;
    /**
     * Holds each player's last successful fire time in epoch milliseconds; a missing entry reads
     * as 0, which always counts as off cooldown.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public HeatVisionPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() { return "heat_vision"; }
    @Override
    public String getDisplayName() { return "Heat Vision"; }
    @Override
    public void onGrant(Player player, int level) { applyPassives(player, level); }
    @Override
    public void onJoin(Player player, int level) { applyPassives(player, level); }

    @Override
    public void applyPassives(Player player, int level) {}

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) return;
        if (!tryUse(player)) return;
        applyRecoil(player, level);
        fireBeam(player, level);
    }

    /**
     * Stamps the time only on success, so swinging during the cooldown does not extend it; a swing
     * 2499 ms after the last shot fails and one at 2500 ms passes.
     */
    private boolean tryUse(Player player) {
        long now = System.currentTimeMillis();
        long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < COOLDOWN_MS) return false;
        cooldowns.put(player.getUniqueId(), now);
        return true;
    }

    /**
     * The push opposes the look vector, so aiming down launches the player upward. For example,
     * level 1 with look Y of -0.5 gives horizontal 0.40 and recoil Y 0.2, plus a boost of 0.5
     * times 0.85 for a final Y of 0.625.
     */
    private void applyRecoil(Player player, int level) {
        Vector look = player.getEyeLocation().getDirection().normalize();

        double horizontalStrength = level >= 2 ? 0.95D : 0.65D;
        double verticalBoost = 0.0D;

        if (look.getY() < -0.35D) {
            horizontalStrength = level >= 2 ? 0.55D : 0.40D;
            verticalBoost = -look.getY() * (level >= 2 ? 1.15D : 0.85D);
        } else if (look.getY() < -0.10D) {
            horizontalStrength = level >= 2 ? 0.70D : 0.50D;
            verticalBoost = -look.getY() * (level >= 2 ? 0.75D : 0.55D);
        }

        Vector recoil = look.clone().multiply(-horizontalStrength);
        // Clamping to zero stops an upward shot from pulling the player into the ground; only
        // downward aims gain the extra vertical boost.
        recoil.setY(Math.max(recoil.getY(), 0.0D) + verticalBoost);

        player.setVelocity(player.getVelocity().add(recoil));
        // Clears the fall distance built up so far, so firing mid-fall does not also bring that
        // fall's damage.
        player.setFallDistance(0.0F);

        World world = player.getWorld();
        world.spawnParticle(Particle.SMOKE, player.getLocation().clone().add(0.0D, 1.0D, 0.0D), 10, 0.2D, 0.2D, 0.2D, 0.02D);
    }

    private void fireBeam(Player player, int level) {
        Location start = player.getEyeLocation().clone();
        Vector dir = start.getDirection().normalize();
        World world = player.getWorld();

        double maxDistance = level >= 2 ? 36.0D : 18.0D;
        double directDamage = level >= 2 ? 10.0D : 5.0D;
        Particle.DustOptions bright = new Particle.DustOptions(Color.fromRGB(255, 35, 35), 1.2F);
        Particle.DustOptions hot = new Particle.DustOptions(Color.fromRGB(255, 140, 0), 0.9F);

        RayTraceResult blockTrace = world.rayTraceBlocks(start, dir, maxDistance);
        // When no block is hit, the beam runs the full 18 or 36 blocks.
        double endDistance = blockTrace != null ? blockTrace.getHitPosition().distance(start.toVector()) : maxDistance;
        // Starts at the beam's end and is moved to the last entity struck, which is where the
        // final flash is drawn.
        Location hitLocation = start.clone().add(dir.clone().multiply(endDistance));
        Set<UUID> hitTargets = new HashSet<>();

        world.playSound(player.getLocation(), Sound.ENTITY_GUARDIAN_ATTACK, 1.0F, level >= 2 ? 1.0F : 1.2F);
        world.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.8F, 1.5F);

        // Samples every quarter block starting half a block out, so an 18-block beam with no hit
        // checks 71 points; a beam shorter than 0.5 draws nothing.
        for (double d = 0.5D; d <= endDistance; d += 0.25D) {
            Location point = start.clone().add(dir.clone().multiply(d));
            world.spawnParticle(Particle.DUST, point, 2, 0.01D, 0.01D, 0.01D, 0.0D, bright);
            world.spawnParticle(Particle.DUST, point, 1, 0.01D, 0.01D, 0.01D, 0.0D, hot);

            Block block = point.getBlock();
            // Transforming before igniting means sand turned to glass is still solid and can catch
            // fire, while ice turned to water cannot.
            transformBeamBlock(block);
            igniteBlock(block, dir);

            boolean foundTargetThisStep = false;
            // Nearby boxes at successive samples overlap, so the same entity shows up several
            // times; hitTargets makes each one take damage only once per beam.
            for (Entity entity : world.getNearbyEntities(point, 0.45D, 0.45D, 0.45D)) {
                if (entity.equals(player)) continue;
                if (!(entity instanceof Damageable damageable)) continue;
                UUID uuid = entity.getUniqueId();
                if (hitTargets.contains(uuid)) continue;
                hitTargets.add(uuid);
                foundTargetThisStep = true;
                hitLocation = entity.getLocation().clone().add(0.0D, 1.0D, 0.0D);
                damageable.damage(directDamage, player);
                entity.setFireTicks(Math.max(entity.getFireTicks(), level >= 2 ? 120 : 80));
                world.spawnParticle(Particle.FLASH, hitLocation, 1, 0, 0, 0, 0);
                Vector knock = dir.clone().multiply(level >= 2 ? 0.45D : 0.30D).setY(0.05D);
                entity.setVelocity(entity.getVelocity().add(knock));
                // Level 1 beams stop at the first target hit
                if (level < 2) return;
            }
            // Level 2 marks each sample that struck something, because the beam keeps going past
            // targets.
            if (foundTargetThisStep && level >= 2) {
                world.spawnParticle(Particle.FLASH, point, 1, 0, 0, 0, 0);
            }
        }
        world.spawnParticle(Particle.FLASH, hitLocation, 1, 0, 0, 0, 0);
    }

    /**
     * Only ice variants and the two sands change; every other block is left alone.
     */
    private void transformBeamBlock(Block block) {
        Material type = block.getType();
        switch (type) {
            case ICE, PACKED_ICE, FROSTED_ICE, BLUE_ICE -> block.setType(Material.WATER);
            case SAND, RED_SAND -> block.setType(Material.GLASS);
            default -> {
            }
        }
    }

    /**
     * Fire goes on top of a solid block if that space is air; otherwise it goes on the
     * neighbouring face closest to the beam direction, and only if that face is air.
     */
    private void igniteBlock(Block block, Vector dir) {
        if (!block.getType().isSolid()) return;

        Block above = block.getRelative(BlockFace.UP);
        if (above.getType().isAir()) {
            above.setType(Material.FIRE);
            return;
        }

        Block forward = block.getRelative(getClosestFace(dir));
        if (forward.getType().isAir()) {
            forward.setType(Material.FIRE);
        }
    }

    /**
     * Picks the dominant axis of the direction. Ties favour X, then Z, so (0.6, -0.6, 0.5) gives
     * EAST.
     */
    private BlockFace getClosestFace(Vector dir) {
        double x = dir.getX();
        double y = dir.getY();
        double z = dir.getZ();

        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);

        if (ax >= ay && ax >= az) {
            return x >= 0 ? BlockFace.EAST : BlockFace.WEST;
        }
        if (az >= ax && az >= ay) {
            return z >= 0 ? BlockFace.SOUTH : BlockFace.NORTH;
        }
        return y >= 0 ? BlockFace.UP : BlockFace.DOWN;
    }

    @Override
    public String getHudText(Player player, int level) {
        // A player with no record gets a huge elapsed time, so remain clamps to 0; a shot 1000 ms
        // ago gives 1500 ms, shown as "1.5s".
        long remain = Math.max(0L, COOLDOWN_MS - (System.currentTimeMillis() - cooldowns.getOrDefault(player.getUniqueId(), 0L)));
        double seconds = remain / 1000.0D;
        if (remain > 0) {
            return level >= 2
                    ? "Heat Vision Lv.2 | Beam " + String.format("%.1fs", seconds)
                    : "Heat Vision Lv.1 | Beam " + String.format("%.1fs", seconds);
        }
        return level >= 2
                ? "Heat Vision Lv.2 | Beam Ready"
                : "Heat Vision Lv.1 | Beam Ready";
    }
}
