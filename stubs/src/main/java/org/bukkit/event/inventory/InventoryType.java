/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27),
    WORKBENCH(10),
    CRAFTING(5),
    BREWING(5),
    PLAYER(41);

    private final int size;

    InventoryType(int defaultSize) {
        this.size = defaultSize;
    }

    public int getDefaultSize() {
        return size;
    }
}
