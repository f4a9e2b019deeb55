/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    /**
     * Sets only this value, unlike Bukkit, which also rescales the damage modifiers.
     */
    public void setDamage(double damage) {
        this.damage = damage;
    }

    /** The damage that is dealt; the stand-in applies no armour or effects. */
    public double getFinalDamage() {
        return damage;
    }

    public enum DamageCause {
        CONTACT,
        ENTITY_ATTACK,
        ENTITY_SWEEP_ATTACK,
        PROJECTILE,
        SUFFOCATION,
        FALL,
        FIRE,
        FIRE_TICK,
        LAVA,
        DROWNING,
        BLOCK_EXPLOSION,
        ENTITY_EXPLOSION,
        MAGIC,
        POISON,
        WITHER,
        STARVATION,
        HOT_FLOOR,
        CUSTOM
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
