/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An open window: the top inventory over the player's own, and the stack on the cursor. */
public final class StandInInventoryView implements InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private ItemStack cursor;

    public StandInInventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public void setCursor(ItemStack item) {
        cursor = item;
    }

    @Override
    public ItemStack getCursor() {
        return cursor == null ? ItemStack.empty() : cursor;
    }
}
