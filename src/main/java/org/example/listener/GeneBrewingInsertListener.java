/*
 * Moves gene items into a brewing stand's ingredient slot by hand along two paths. One is placing
 * the cursor stack onto the slot. The other is shift-clicking a gene from the player inventory
 * while the slot is empty. In both paths the click is cancelled and the slot is written directly,
 * so the server's own slot rules never run.
 */
package org.example.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.example.item.SGeneItem;

/**
 * Places genes into a brewing stand's ingredient slot, which the server keeps for vanilla ingredients.
 */
public final class GeneBrewingInsertListener implements Listener {
    /**
     * This is the raw slot index, where the stand's own slots are numbered before the player
     * inventory, so it refers only to the stand's ingredient slot.
     */
    private static final int INGREDIENT_SLOT = 3;

    private final SGeneItem geneItem;

    /**
     * Creates a gene brewing insert listener.
     *
     * @param geneItem gene item factory
     */
    public GeneBrewingInsertListener(SGeneItem geneItem) {
        this.geneItem = geneItem;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBrewingStandClick(InventoryClickEvent event) {
        if (!(event.getInventory() instanceof BrewerInventory inv)) {
            return;
        }

        ItemStack cursor = event.getCursor();
        // Using the raw slot means a click on the player's own inventory slot with the same local
        // index does not match.
        if (event.getRawSlot() == INGREDIENT_SLOT && geneItem.isAnyGene(cursor)) {
            event.setCancelled(true);
            // The slot and cursor are swapped, so an ingredient already in the slot goes to the
            // cursor instead of being lost.
            ItemStack previous = inv.getIngredient();
            inv.setIngredient(cursor);
            event.getView().setCursor(previous);
            return;
        }

        ItemStack current = event.getCurrentItem();
        // A shift-click only fills an empty ingredient slot, and the whole stack moves without
        // merging into an existing ingredient.
        if (event.isShiftClick()
                && event.getClickedInventory() instanceof PlayerInventory
                && geneItem.isAnyGene(current)
                && inv.getIngredient() == null) {
            event.setCancelled(true);
            inv.setIngredient(current);
            event.setCurrentItem(null);
        }
    }
}
