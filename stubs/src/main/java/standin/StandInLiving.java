/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A living entity: health, attributes, potion effects, equipment, and damage that fires the server's events. */
public class StandInLiving extends StandInEntity implements LivingEntity {
    private static final Map<Attribute, Double> DEFAULTS = Map.of(Attribute.MAX_HEALTH, 20.0,
            Attribute.ATTACK_SPEED, 4.0, Attribute.ARMOR, 0.0, Attribute.SCALE, 1.0);

    private final Map<Attribute, StandInAttribute> attributes = new HashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final StandInEquipment equipment = new StandInEquipment();
    private double health = 20.0;
    private boolean gliding;
    private boolean damaging;
    private Player killer;

    StandInLiving(EntityType type, StandInWorld world, Location location) {
        super(type, world, location);
    }

    StandInLiving(EntityType type, StandInWorld world, Location location, UUID uuid) {
        super(type, world, location, uuid);
    }

    /**
     * Every living kind gets this fixed height unless it overrides it, whereas a server gives each
     * entity type its own eye height.
     */
    protected double eyeHeight() {
        return 1.0;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight(), 0);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute is made on first use, at 0.0 unless DEFAULTS lists it, while a server
        // returns null for an attribute that the entity type does not have.
        return attributes.computeIfAbsent(attribute, key -> new StandInAttribute(key, DEFAULTS.getOrDefault(key, 0.0)));
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public void damage(double amount) {
        damage(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount), null);
    }

    @Override
    public void damage(double amount, Entity source) {
        damage(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount), source);
    }

    /**
     * Fires the damage event and, unless it is cancelled, takes its final damage from health;
     * at zero health the entity dies. Damage dealt while the event is being handled is taken without a new event.
     */
    public void damage(EntityDamageEvent event, Entity source) {
        if (isDead()) {
            return;
        }
        if (!damaging) {
            damaging = true;
            try {
                getStandInWorld().getServer().getPluginManager().callEvent(event);
            } finally {
                damaging = false;
            }
            if (event.isCancelled()) {
                return;
            }
        }
        if (source instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            killer = shooter;
        } else if (source instanceof Player player) {
            killer = player;
        }
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) {
            die();
        }
    }

    protected void die() {
        // The death event carries an empty drop list, where a server lists the entity's drops.
        getStandInWorld().getServer().getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<>()));
        remove();
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getValue()) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and "
                    + getAttribute(Attribute.MAX_HEALTH).getValue());
        }
        this.health = health;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, effects.get(effect.getType()), effect);
        getStandInWorld().getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // The new effect always replaces the stored one, and stored effects never tick down,
        // unlike on a server, where weaker effects are kept aside and effects run out.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        return addPotionEffect(effect);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    /** The nearest other living entity within half a block of the line of sight. */
    @Override
    public RayTraceResult rayTraceEntities(int maxDistance) {
        Location eye = getEyeLocation();
        Vector direction = eye.getDirection();
        RayTraceResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity entity : getNearbyEntities(maxDistance, maxDistance, maxDistance)) {
            if (!(entity instanceof LivingEntity)) {
                continue;
            }
            // A point 0.9 above each entity's feet stands in for the server's bounding boxes, and
            // an entity counts as hit within 1.0 of the line.
            Vector toEntity = entity.getLocation().add(0, 0.9, 0).toVector().subtract(eye.toVector());
            double along = toEntity.getX() * direction.getX() + toEntity.getY() * direction.getY() + toEntity.getZ() * direction.getZ();
            Vector closest = direction.clone().multiply(along);
            if (along < 0 || along > maxDistance || closest.subtract(toEntity).length() > 1.0 || along >= nearestDistance) {
                continue;
            }
            nearestDistance = along;
            nearest = new RayTraceResult(eye.toVector().add(direction.clone().multiply(along)), entity);
        }
        return nearest;
    }

    /** Launches a projectile from the eyes, along the line of sight. */
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        Location eye = getEyeLocation();
        T launched = projectile.cast(getWorld().spawn(eye.add(eye.getDirection()), projectile));
        launched.setShooter(this);
        launched.setVelocity(eye.getDirection().multiply(1.5));
        return launched;
    }
}
