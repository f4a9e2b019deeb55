/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.block;

import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.InventoryHolder;

public interface BrewingStand extends BlockState, InventoryHolder {
    @Override
    BrewerInventory getInventory();
}
