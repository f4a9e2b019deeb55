/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LlamaSpit;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

/** A projectile, moved by the world each tick along its velocity. */
public class StandInProjectile extends StandInEntity implements org.bukkit.entity.Projectile {
    private ProjectileSource shooter;

    StandInProjectile(EntityType type, StandInWorld world, Location location) {
        super(type, world, location);
    }

    static StandInProjectile create(EntityType type, StandInWorld world, Location location) {
        return switch (type) {
            case SNOWBALL -> new SnowballProjectile(world, location);
            case LLAMA_SPIT -> new LlamaSpitProjectile(world, location);
            case SHULKER_BULLET -> new ShulkerBulletProjectile(world, location);
            case ARROW -> new ArrowProjectile(world, location);
            case SMALL_FIREBALL -> new SmallFireballProjectile(world, location);
            case DRAGON_FIREBALL -> new DragonFireballProjectile(world, location);
            case WITHER_SKULL -> new WitherSkullProjectile(world, location);
            // Any other type, such as an egg or a trident, becomes a plain fireball here, where a
            // server spawns the entity class that matches the type.
            default -> new FireballProjectile(type, world, location);
        };
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        shooter = source;
    }

    static final class SnowballProjectile extends StandInProjectile implements Snowball {
        private ItemStack item = new ItemStack(Material.SNOWBALL);

        SnowballProjectile(StandInWorld world, Location location) {
            super(EntityType.SNOWBALL, world, location);
        }

        @Override
        public ItemStack getItem() {
            return item.clone();
        }

        @Override
        public void setItem(ItemStack item) {
            this.item = item.clone();
        }
    }

    static final class LlamaSpitProjectile extends StandInProjectile implements LlamaSpit {
        LlamaSpitProjectile(StandInWorld world, Location location) {
            super(EntityType.LLAMA_SPIT, world, location);
        }
    }

    static final class ShulkerBulletProjectile extends StandInProjectile implements ShulkerBullet {
        ShulkerBulletProjectile(StandInWorld world, Location location) {
            super(EntityType.SHULKER_BULLET, world, location);
        }
    }

    static final class ArrowProjectile extends StandInProjectile implements AbstractArrow {
        private PickupStatus pickupStatus = PickupStatus.ALLOWED;

        ArrowProjectile(StandInWorld world, Location location) {
            super(EntityType.ARROW, world, location);
        }

        @Override
        public PickupStatus getPickupStatus() {
            return pickupStatus;
        }

        @Override
        public void setPickupStatus(PickupStatus status) {
            pickupStatus = status;
        }
    }

    /** A fireball with its explosion yield and whether it sets fire. */
    static class FireballProjectile extends StandInProjectile implements Fireball {
        private float yield = 1.0F;
        private boolean incendiary = true;

        FireballProjectile(EntityType type, StandInWorld world, Location location) {
            super(type, world, location);
        }

        @Override
        public void setYield(float yield) {
            this.yield = yield;
        }

        @Override
        public void setIsIncendiary(boolean isIncendiary) {
            incendiary = isIncendiary;
        }
    }

    static final class SmallFireballProjectile extends FireballProjectile implements SmallFireball {
        SmallFireballProjectile(StandInWorld world, Location location) {
            super(EntityType.SMALL_FIREBALL, world, location);
        }
    }

    static final class DragonFireballProjectile extends FireballProjectile implements DragonFireball {
        DragonFireballProjectile(StandInWorld world, Location location) {
            super(EntityType.DRAGON_FIREBALL, world, location);
        }
    }

    static final class WitherSkullProjectile extends FireballProjectile implements WitherSkull {
        private boolean charged;

        WitherSkullProjectile(StandInWorld world, Location location) {
            super(EntityType.WITHER_SKULL, world, location);
        }

        @Override
        public void setCharged(boolean charged) {
            this.charged = charged;
        }
    }
}
