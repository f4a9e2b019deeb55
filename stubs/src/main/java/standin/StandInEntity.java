/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LlamaSpit;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Zombie;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** An entity: where it is, how it moves, and what is stored on it. */
public class StandInEntity implements Entity {
    private static final Map<Class<?>, EntityType> TYPES = Map.of(
            Snowball.class, EntityType.SNOWBALL, Fireball.class, EntityType.FIREBALL,
            SmallFireball.class, EntityType.SMALL_FIREBALL, DragonFireball.class, EntityType.DRAGON_FIREBALL,
            WitherSkull.class, EntityType.WITHER_SKULL, LlamaSpit.class, EntityType.LLAMA_SPIT,
            ShulkerBullet.class, EntityType.SHULKER_BULLET, AbstractArrow.class, EntityType.ARROW,
            Zombie.class, EntityType.ZOMBIE, Skeleton.class, EntityType.SKELETON);

    private final UUID uuid;
    private final EntityType type;
    private final StandInWorld world;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final StandInDataContainer data = new StandInDataContainer();
    private Location location;
    private Vector velocity = new Vector();
    private int fireTicks;
    private float fallDistance;
    private boolean glowing;
    private boolean op;
    boolean dead;
    int ticksLived;

    StandInEntity(EntityType type, StandInWorld world, Location location) {
        this(type, world, location, UUID.randomUUID());
    }

    StandInEntity(EntityType type, StandInWorld world, Location location, UUID uuid) {
        this.uuid = uuid;
        this.type = type;
        this.world = world;
        this.location = location.clone();
    }

    /** A new entity of the type's kind, not yet in the world. */
    static StandInEntity create(EntityType type, StandInWorld world, Location location) {
        return switch (type) {
            case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER -> new StandInMob.ZombieMob(type, world, location);
            case SKELETON, STRAY, BOGGED -> new StandInMob.SkeletonMob(type, world, location);
            case WITHER_SKELETON -> new StandInMob.WitherSkeletonMob(world, location);
            case SNOWBALL, LLAMA_SPIT, SHULKER_BULLET, ARROW, FIREBALL, SMALL_FIREBALL, DRAGON_FIREBALL, WITHER_SKULL ->
                    StandInProjectile.create(type, world, location);
            case PLAYER, ITEM -> throw new IllegalArgumentException("Cannot spawn " + type);
            default -> new StandInMob(type, world, location);
        };
    }

    /** The entity type spawned for an entity interface. */
    static EntityType typeOf(Class<?> clazz) {
        EntityType found = TYPES.get(clazz);
        if (found == null) {
            throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName());
        }
        return found;
    }

    public StandInWorld getStandInWorld() {
        return world;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public boolean teleport(Location location) {
        // This always succeeds here, even after remove(). A server refuses to teleport a removed
        // entity and returns false.
        this.location = location.clone();
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        nearby.remove(this);
        return nearby;
    }

    /** Standing on a solid block. */
    @Override
    public boolean isOnGround() {
        // The result comes from the block just under the feet, for example y 64.0 checks 63.99, so
        // block y 63. A server reads the on-ground flag its movement code sets.
        return location.clone().add(0, -0.01, 0).getBlock().getType().isSolid();
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public void setGlowing(boolean flag) {
        glowing = flag;
    }

    @Override
    public void remove() {
        dead = true;
        world.removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, key -> new ArrayList<>());
        values.removeIf(value -> value.getOwningPlugin() == newMetadataValue.getOwningPlugin());
        values.add(newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return new ArrayList<>(metadata.getOrDefault(metadataKey, List.of()));
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return !metadata.getOrDefault(metadataKey, List.of()).isEmpty();
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public String getName() {
        // This gives the enum constant, for example ZOMBIE. A server gives the custom name if one
        // is set, and otherwise the type's display name.
        return type.name();
    }

    @Override
    public boolean hasPermission(String name) {
        // An op holds every permission and any other entity holds none. A server checks attached
        // permissions and each permission's default, so non-ops can hold default-true ones.
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "}";
    }
}
