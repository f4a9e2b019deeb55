/*
 * Turns a crafting grid holding exactly one book and quill and one golden apple, in any slots,
 * into a single journal from journalItem.create(1). It counts every non-empty matrix slot, so the
 * two items form a shapeless recipe.
 */
package org.example.listener;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.example.item.ProjectSJournalItem;

public final class ProjectSJournalCraftListener implements Listener {

    private final ProjectSJournalItem journalItem;

    public ProjectSJournalCraftListener(ProjectSJournalItem journalItem) { this.journalItem = journalItem; }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        int bookAndQuill = 0, goldenApple = 0, other = 0;
        for (ItemStack item : inv.getMatrix()) {
            if (item == null || item.getType() == Material.AIR) continue;
            if (item.getType() == Material.WRITABLE_BOOK) { bookAndQuill++; continue; }
            if (item.getType() == Material.GOLDEN_APPLE) { goldenApple++; continue; }
            other++;
        }
        // Any third item, or a second book or apple, pushes a count past its allowed value, so
        // this handler sets no result.
        if (bookAndQuill == 1 && goldenApple == 1 && other == 0) {
            inv.setResult(journalItem.create(1));
        }
    }
}
