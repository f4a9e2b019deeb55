/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private final Location from;
    /**
     * Unlike Bukkit, this stub has no setTo, so listeners cannot change the destination.
     */
    private Location to;
    private boolean cancelled;

    public PlayerMoveEvent(Player who, Location from, Location to) {
        super(who);
        this.from = from;
        this.to = to;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    public boolean hasChangedBlock() {
        return (int) Math.floor(from.getX()) != (int) Math.floor(to.getX()) || (int) Math.floor(from.getY()) != (int) Math.floor(to.getY())
                || (int) Math.floor(from.getZ()) != (int) Math.floor(to.getZ()) || from.getWorld() != to.getWorld();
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
