package org.example.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.example.item.PowerEnhancerItem;

/**
 * Keeps the S Enhancer out of every crafting recipe; it is only brewed.
 */
public final class EnhancerRecipeListener implements Listener {
    private final PowerEnhancerItem enhancerItem;

    /**
     * Creates an enhancer recipe listener.
     *
     * @param enhancerItem enhancer item factory
     */
    public EnhancerRecipeListener(PowerEnhancerItem enhancerItem) {
        this.enhancerItem = enhancerItem;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        for (ItemStack item : inv.getMatrix()) {
            if (enhancerItem.isEnhancer(item)) {
                inv.setResult(null);
                return;
            }
        }
    }
}
