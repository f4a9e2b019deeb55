/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item stack lying in the world. */
public final class StandInItem extends StandInEntity implements Item {
    private ItemStack stack;
    /**
     * Stored only; no getPickupDelay as Paper's Item has.
     */
    private int pickupDelay = 10;
    private UUID owner;

    StandInItem(StandInWorld world, Location location, ItemStack stack) {
        super(EntityType.ITEM, world, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }

    @Override
    public void setPickupDelay(int delay) {
        pickupDelay = delay;
    }

    @Override
    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }
}
