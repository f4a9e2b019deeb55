/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;

/**
 * Holds only the table, item list and cancel flag, while Bukkit's event also carries world, holder
 * and context.
 */
public class LootGenerateEvent extends Event implements Cancellable {
    private final LootTable lootTable;
    private final List<ItemStack> loot;
    private boolean cancelled;

    public LootGenerateEvent(LootTable lootTable, List<ItemStack> items) {
        this.lootTable = lootTable;
        this.loot = items;
    }

    public LootTable getLootTable() {
        return lootTable;
    }

    public List<ItemStack> getLoot() {
        return loot;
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
