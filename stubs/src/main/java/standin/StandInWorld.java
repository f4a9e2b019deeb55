/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** One world: blocks (air unless set), entities, and the explosions asked for. */
public final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final Map<String, StandInBrewingStand> brewingStands = new HashMap<>();
    private final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    private final List<Explosion> explosions = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /** An explosion asked for: where, how strong, and by whom. */
    public record Explosion(Location location, float power, Entity source) {
    }

    public List<Explosion> getExplosions() {
        return explosions;
    }

    public Location getSpawnLocation() {
        // A fixed spot in this stub, whereas Paper returns the world's configured spawn point.
        return new Location(this, 0.5, 64, 0.5);
    }

    StandInServer getServer() {
        return server;
    }

    Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    StandInBrewingStand brewingStandAt(StandInBlock block) {
        return brewingStands.computeIfAbsent(block.getX() + "," + block.getY() + "," + block.getZ(), key -> new StandInBrewingStand(block));
    }

    void addEntity(StandInEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    void removeEntity(StandInEntity entity) {
        entities.remove(entity.getUniqueId());
    }

    /** Moves projectiles by their velocity; one that reaches a solid block or flies 200 ticks is gone. */
    void tick() {
        for (StandInEntity entity : new ArrayList<>(entities.values())) {
            if (entity instanceof Projectile) {
                // Velocity is added unchanged each tick, so these projectiles have no gravity or
                // drag, unlike on Paper.
                Location next = entity.getLocation().add(entity.getVelocity());
                entity.teleport(next);
                if (next.getBlock().getType().isSolid() || ++entity.ticksLived > 200) {
                    entity.remove();
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandInEntity entity = StandInEntity.create(type, this, location);
        addEntity(entity);
        return entity;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return clazz.cast(spawnEntity(location, StandInEntity.typeOf(clazz)));
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInItem drop = new StandInItem(this, location, item);
        addEntity(drop);
        return drop;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (cls.isInstance(entity)) {
                found.add(cls.cast(entity));
            }
        }
        return found;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    /** The entities whose position lies in the box of the given half sizes around the location. */
    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            Location at = entity.getLocation();
            // Only the entity's position is tested here, whereas Paper checks whether the entity's
            // hitbox overlaps the box.
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Steps along the ray a tenth of a block at a time to the first solid block. */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        Vector step = direction.clone().normalize().multiply(0.1);
        Location point = start.clone();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.1) {
            Block block = point.getBlock();
            if (block.getType().isSolid()) {
                // The hit point may lie up to a tenth of a block inside the block, and no hit face
                // is given, whereas Paper returns the exact point and the face that was struck.
                return new RayTraceResult(point.toVector(), block, null);
            }
            point.add(step);
        }
        return null;
    }

    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) {
        return createExplosion(loc, power, setFire, breakBlocks, null);
    }

    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source) {
        // The explosion is only recorded and true is always returned, whereas Paper damages
        // entities and blocks and returns false when the explosion is cancelled.
        explosions.add(new Explosion(loc.clone(), power, source));
        return true;
    }

    @Override
    public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks, Entity source) {
        return createExplosion(new Location(this, x, y, z), power, setFire, breakBlocks, source);
    }

    /**
     * These sound and particle methods do nothing in this stub, whereas Paper sends them to nearby
     * players.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
    }
}
