/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.util.Vector;

/** A mob with a target, whose pathfinder walks it straight toward an entity. */
public class StandInMob extends StandInLiving implements Mob {
    private LivingEntity target;

    StandInMob(EntityType type, StandInWorld world, Location location) {
        super(type, world, location);
    }

    @Override
    public Pathfinder getPathfinder() {
        // Jumps at once, straight, up to speed blocks, always succeeding; Paper plans a path
        // walked over ticks.
        return (entity, speed) -> {
            Vector toTarget = entity.getLocation().toVector().subtract(getLocation().toVector());
            double step = Math.min(speed, toTarget.length());
            if (step > 0) {
                teleport(getLocation().add(toTarget.normalize().multiply(step)));
            }
            return true;
        };
    }

    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public LivingEntity getTarget() {
        return target;
    }

    /** A zombie or one of its variants. */
    static final class ZombieMob extends StandInMob implements Zombie {
        ZombieMob(EntityType type, StandInWorld world, Location location) {
            super(type, world, location);
        }
    }

    /** A skeleton or one of its variants. */
    static final class SkeletonMob extends StandInMob implements Skeleton {
        SkeletonMob(EntityType type, StandInWorld world, Location location) {
            super(type, world, location);
        }
    }

    /** A wither skeleton. */
    static final class WitherSkeletonMob extends StandInMob implements WitherSkeleton {
        WitherSkeletonMob(StandInWorld world, Location location) {
            super(EntityType.WITHER_SKELETON, world, location);
        }
    }
}
