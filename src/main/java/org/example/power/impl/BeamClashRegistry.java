/*
 * Tracks the beams that are currently firing and tests a new beam against them for a meeting
 * point. Each owner registers a beam's origin, direction and range and unregisters it when done.
 * findClash samples the new beam and every other owner's beam as point sequences and returns where
 * the first matching pair meets. spawnClashEffect then plays particles and sounds chosen by the
 * two beam types. All state lives in one static map shared across callers.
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
import org.bukkit.util.Vector;

public final class BeamClashRegistry {

    public enum BeamType {
        FIRE,
        WATER,
        LIGHT;
    }

    /**
     * Holds a copy of a beam's origin and its unit-length direction, so stepping along the beam by
     * a distance moves that many blocks.
     */
    public record BeamState(UUID owner, BeamType type, Location origin, Vector direction, double range) {}
    
    /**
     * Keyed by owner, so each owner has at most one beam at a time and a second register call
     * replaces the first.
     */
    private static final Map<UUID, BeamState> ACTIVE = new HashMap<>();

    private BeamClashRegistry() {}

    public static void register(UUID owner, BeamType type, Location origin, Vector direction, double range){
        // Cloning means later changes to the caller's Location or Vector do not move the stored
        // beam.
        ACTIVE.put(owner, new BeamState(owner, type, origin.clone(), direction.clone().normalize(), range));
    }

    public static void unregister(UUID owner){
        ACTIVE.remove(owner);
    }

    /**
     * Returns the clash with the first other beam that intersects, in map iteration order, not the
     * nearest across all beams. Returns null when none do. The querying beam does not need to be
     * registered.
     */
    public static ClashResult findClash(UUID selfOwner, BeamType selfType, Location selfOrigin, Vector selfDirection, double selfRange){
        Vector selfDir = selfDirection.clone().normalize();

        for(BeamState other : ACTIVE.values()){
            // Skips the caller's own registered beam so it never clashes with itself.
            if(other.owner().equals(selfOwner)){
                continue;
            }

            Location clashPoint = findClosestIntersection(selfOrigin, selfDir, selfRange, other.origin(), other.direction(), other.range());

            if(clashPoint != null){
                return new ClashResult(clashPoint, selfType, other.type());
            }
        }

        return null;
    }

    /**
     * Samples each beam from 0.5 blocks out in 0.35-block steps up to its range and compares every
     * pair of samples. For a range of 10, each beam gets 28 samples, so 784 pairs are checked.
     * Returns the midpoint of the closest pair, or null.
     */
    private static Location findClosestIntersection(Location aStart, Vector aDir, double aRange, Location bStart, Vector bDir, double bRange){
        Location best = null;
        double bestDistSq = Double.MAX_VALUE;

        for(double a = 0.5; a <= aRange; a += 0.35){
            Location aPoint = aStart.clone().add(aDir.clone().multiply(a));

            for(double b = 0.5; b <= bRange; b += 0.35){
                Location bPoint = bStart.clone().add(bDir.clone().multiply(b));

                // Points in different worlds can never meet, so those pairs are skipped before any
                // distance is computed.
                if(!aPoint.getWorld().equals(bPoint.getWorld())){
                    continue;
                }

                double distSq = aPoint.distanceSquared(bPoint);

                // A squared distance of 0.75 means the points are within about 0.87 blocks. Only a
                // strictly closer pair replaces the current best.
                if(distSq <= 0.75 && distSq < bestDistSq){
                    bestDistSq = distSq;
                    best = midpoint(aPoint, bPoint);
                }
            }
        }

        return best;
    }

    /**
     * The result takes a's world and has default yaw and pitch.
     */
    private static Location midpoint(Location a, Location b){
        return new Location(
            a.getWorld(),
            (a.getX() + b.getX()) / 2.0,
            (a.getY() + b.getY()) / 2.0,
            (a.getZ() + b.getZ()) / 2.0
        );
    }

    /**
     * Each branch handles one unordered pair of types, so FIRE-WATER and WATER-FIRE look the same.
     * The six branches together cover every combination of the three types.
     */
    public static void spawnClashEffect(ClashResult clash){
        World world = clash.location().getWorld();
        Location loc = clash.location();

        // Without a world there is nowhere to spawn particles, so the effect is skipped.
        if(world == null){
            return;
        }

        BeamType a = clash.first();
        BeamType b = clash.second();

        if((a == BeamType.LIGHT && b == BeamType.FIRE) || (a == BeamType.FIRE && b == BeamType.LIGHT)){
            world.spawnParticle(Particle.FLASH, loc, 3, 0, 0, 0, 0.0);
            world.spawnParticle(Particle.END_ROD, loc, 18, 0.18, 0.18, 0.18, 0.01);
            world.spawnParticle(Particle.FLAME, loc, 16, 0.14, 0.14, 0.14, 0.01);
            world.spawnParticle(
                Particle.DUST,
                loc,
                18,
                0.14,
                0.14,
                0.14,
                0.0,
                new Particle.DustOptions(Color.fromRGB(255, 230, 150), 1.35f)
            );

            world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.8f);
            world.playSound(loc, Sound.ITEM_FIRECHARGE_USE, 0.8f, 1.2f);
            return;
        }

        if((a == BeamType.LIGHT && b == BeamType.WATER) || (a == BeamType.WATER && b == BeamType.LIGHT)){
            world.spawnParticle(Particle.FLASH, loc, 3, 0, 0, 0, 0.0);
            world.spawnParticle(Particle.END_ROD, loc, 16, 0.18, 0.18, 0.18, 0.01);
            world.spawnParticle(Particle.BUBBLE, loc, 16, 0.16, 0.16, 0.16, 0.02);
            world.spawnParticle(
                Particle.DUST,
                loc,
                16,
                0.14,
                0.14,
                0.14,
                0.0,
                new Particle.DustOptions(Color.fromRGB(200, 240, 255), 1.25f)
            );

            world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.8f);
            world.playSound(loc, Sound.ITEM_BUCKET_EMPTY, 0.7f, 1.4f);
            return;
        }

        if(a == BeamType.LIGHT && b == BeamType.LIGHT){
            world.spawnParticle(Particle.FLASH, loc, 4, 0, 0, 0, 0.0);
            world.spawnParticle(Particle.END_ROD, loc, 24, 0.20, 0.20, 0.20, 0.01);
            world.spawnParticle(
                Particle.DUST,
                loc,
                20,
                0.16,
                0.16,
                0.16,
                0.0,
                new Particle.DustOptions(Color.fromRGB(255, 255, 190), 1.40f)
            );

            world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 2.0f);
            return;
        }

        if((a == BeamType.WATER && b == BeamType.FIRE) || (a == BeamType.FIRE && b == BeamType.WATER)){
            world.spawnParticle(Particle.CLOUD, loc, 24, 0.28, 0.28, 0.28, 0.01);
            world.spawnParticle(Particle.SMOKE, loc, 18, 0.22, 0.22, 0.22, 0.01);
            world.spawnParticle(Particle.BUBBLE, loc, 10, 0.18, 0.18, 0.18, 0.02);
            world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.1f);
            return;
        }

        if(a == BeamType.WATER && b == BeamType.WATER){
            world.spawnParticle(Particle.BUBBLE, loc, 22, 0.22, 0.22, 0.22, 0.02);
            world.spawnParticle(
                Particle.DUST,
                loc,
                12,
                0.10,
                0.10,
                0.10,
                0.0,
                new Particle.DustOptions(Color.fromRGB(120, 180, 255), 1.20f)
            );
            world.playSound(loc, Sound.ITEM_BUCKET_EMPTY, 0.9f, 1.3f);
            return;
        }

        if(a == BeamType.FIRE && b == BeamType.FIRE){
            world.spawnParticle(Particle.FLAME, loc, 20, 0.20, 0.20, 0.20, 0.02);
            world.spawnParticle(Particle.SMALL_FLAME, loc, 14, 0.18, 0.18, 0.18, 0.02);
            world.spawnParticle(Particle.LAVA, loc, 8, 0.12, 0.12, 0.12, 0.01);
            world.playSound(loc, Sound.ITEM_FIRECHARGE_USE, 0.9f, 1.2f);
        }
    }

    /**
     * first is the querying beam's type and second is the type of the beam it met.
     */
    public record ClashResult(Location location, BeamType first, BeamType second){}
}
