/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean teleport(Location location);

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isOnGround();

    int getFireTicks();

    void setFireTicks(int ticks);

    void setFallDistance(float distance);

    void setGlowing(boolean flag);

    void remove();

    boolean isDead();

    boolean isValid();
}
