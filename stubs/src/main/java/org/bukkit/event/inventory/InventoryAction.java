/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.event.inventory;

public enum InventoryAction {
    PLACE_ALL,
    MOVE_TO_OTHER_INVENTORY,
    HOTBAR_SWAP
}
