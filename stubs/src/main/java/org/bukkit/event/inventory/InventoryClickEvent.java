/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of the view: the top inventory's slots first, then the bottom's. */
public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shiftClick;
    private final InventoryAction action;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick, InventoryAction action) {
        this(view, rawSlot, shiftClick, action, -1);
    }

    /** A click made with a number key: hotbarButton is the pressed key's slot of the player's inventory. */
    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick, InventoryAction action, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /**
     * Only subtracts the top size, unlike Bukkit, which maps a player inventory's last row to
     * slots 0 to 8.
     */
    public int getSlot() {
        int topSize = transaction.getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < transaction.getTopInventory().getSize() ? transaction.getTopInventory() : transaction.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    public void setCurrentItem(ItemStack stack) {
        getClickedInventory().setItem(getSlot(), stack);
    }

    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }
}
