/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/** What a mob wears and holds, with the chance each is dropped. */
public final class StandInEquipment implements EntityEquipment {
    private final ItemStack[] items = new ItemStack[5];
    private final float[] dropChances = {0.085F, 0.085F, 0.085F, 0.085F, 0.085F, 0.085F};

    private ItemStack copy(ItemStack item) {
        return item == null ? null : item.clone();
    }

    @Override
    public ItemStack getHelmet() {
        // An empty slot gives null here, and so do the other getters. A server hands back an air
        // item stack instead.
        return copy(items[0]);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        items[0] = copy(helmet);
    }

    @Override
    public ItemStack getChestplate() {
        return copy(items[1]);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        items[1] = copy(chestplate);
    }

    @Override
    public ItemStack getLeggings() {
        return copy(items[2]);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        items[2] = copy(leggings);
    }

    @Override
    public ItemStack getBoots() {
        return copy(items[3]);
    }

    @Override
    public void setBoots(ItemStack boots) {
        items[3] = copy(boots);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return copy(items[4]);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        items[4] = copy(item);
    }

    @Override
    public void setHelmetDropChance(float chance) {
        dropChances[0] = chance;
    }

    @Override
    public void setChestplateDropChance(float chance) {
        dropChances[1] = chance;
    }

    @Override
    public void setLeggingsDropChance(float chance) {
        dropChances[2] = chance;
    }

    @Override
    public void setBootsDropChance(float chance) {
        dropChances[3] = chance;
    }

    @Override
    public void setItemInMainHandDropChance(float chance) {
        dropChances[4] = chance;
    }

    @Override
    public void setItemInOffHandDropChance(float chance) {
        dropChances[5] = chance;
    }
}
