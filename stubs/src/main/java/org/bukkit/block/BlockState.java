/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();
}
