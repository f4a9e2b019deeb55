/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of item stacks; an empty slot reads as null. getItem hands out the stack in the slot itself. */
public class StandInInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final InventoryHolder holder;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryType type, InventoryHolder holder) {
        this.type = type;
        this.items = new ItemStack[type.getDefaultSize()];
        this.holder = holder;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // The given stack itself is stored, not a copy. A server copies it, so later changes to
        // the caller's stack alter this slot only here.
        items[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    /** Fills stacks of the same item up to 64, then empty slots; what does not fit comes back. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int remaining = stacks[i].getAmount();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack present = items[slot];
                if (present != null && present.isSimilar(stacks[i]) && present.getAmount() < 64) {
                    // Every item is capped at 64 here. A server uses the item's own maximum stack
                    // size, for example 16 for ender pearls and 1 for tools.
                    int moved = Math.min(remaining, 64 - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack placed = stacks[i].clone();
                    placed.setAmount(Math.min(remaining, 64));
                    items[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    protected int storageSize() {
        return items.length;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** A player's 36 storage slots (0-8 the hotbar), boots, leggings, chestplate and helmet (36-39) and the off hand (40). */
    public static final class Player extends StandInInventory implements PlayerInventory {
        /** The hotbar slot held in the main hand: the first, as no client changes it here. */
        private static final int HELD_SLOT = 0;

        Player(HumanEntity owner) {
            super(InventoryType.PLAYER, owner);
        }

        @Override
        protected int storageSize() {
            return 36;
        }

        private ItemStack orAir(int slot) {
            return items[slot] == null ? ItemStack.empty() : items[slot];
        }

        @Override
        public ItemStack[] getArmorContents() {
            return new ItemStack[] {items[36], items[37], items[38], items[39]};
        }

        @Override
        public ItemStack[] getExtraContents() {
            return new ItemStack[] {items[40]};
        }

        @Override
        public ItemStack getHelmet() {
            return items[39];
        }

        @Override
        public ItemStack getChestplate() {
            return items[38];
        }

        @Override
        public ItemStack getLeggings() {
            return items[37];
        }

        @Override
        public ItemStack getBoots() {
            return items[36];
        }

        @Override
        public void setHelmet(ItemStack helmet) {
            setItem(39, helmet);
        }

        @Override
        public void setChestplate(ItemStack chestplate) {
            setItem(38, chestplate);
        }

        @Override
        public void setLeggings(ItemStack leggings) {
            setItem(37, leggings);
        }

        @Override
        public void setBoots(ItemStack boots) {
            setItem(36, boots);
        }

        @Override
        public ItemStack getItemInMainHand() {
            return orAir(HELD_SLOT);
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(HELD_SLOT, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            return orAir(40);
        }
    }

    /** A brewing stand's three bottle slots (0-2), ingredient (3) and fuel (4). */
    public static final class Brewer extends StandInInventory implements BrewerInventory {
        Brewer(BrewingStand stand) {
            super(InventoryType.BREWING, stand);
        }

        @Override
        public ItemStack getIngredient() {
            return getItem(3);
        }

        @Override
        public void setIngredient(ItemStack ingredient) {
            setItem(3, ingredient);
        }
    }

    /** A crafting table's grid: the result (0) and the nine matrix slots (1-9). */
    public static final class Crafting extends StandInInventory implements CraftingInventory {
        public Crafting() {
            super(InventoryType.WORKBENCH, null);
        }

        @Override
        public ItemStack getResult() {
            return getItem(0);
        }

        @Override
        public ItemStack[] getMatrix() {
            ItemStack[] matrix = new ItemStack[9];
            System.arraycopy(items, 1, matrix, 0, 9);
            return matrix;
        }

        @Override
        public void setResult(ItemStack newResult) {
            setItem(0, newResult);
        }

        @Override
        public void setMatrix(ItemStack[] contents) {
            for (int i = 0; i < 9; i++) {
                // Entries past the ninth are dropped here. A server rejects a matrix longer than
                // the grid with IllegalArgumentException.
                setItem(i + 1, i < contents.length ? contents[i] : null);
            }
        }
    }
}
