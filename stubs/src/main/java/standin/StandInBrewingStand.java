/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.inventory.BrewerInventory;

/** A placed brewing stand and its inventory of three bottles, the ingredient and fuel. */
public final class StandInBrewingStand implements BrewingStand {
    private final Block block;
    private final StandInInventory.Brewer inventory = new StandInInventory.Brewer(this);

    StandInBrewingStand(Block block) {
        this.block = block;
    }

    @Override
    public BrewerInventory getInventory() {
        return inventory;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public World getWorld() {
        return block.getWorld();
    }

    @Override
    public int getX() {
        return block.getX();
    }

    @Override
    public int getY() {
        return block.getY();
    }

    @Override
    public int getZ() {
        return block.getZ();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }
}
