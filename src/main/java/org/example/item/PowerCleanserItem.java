/*
 * Creates stacks of the "S Cleanser" potion, tagged with a byte under its own key and given a
 * model through ProjectSModels.set. isCleanser accepts only potions that carry that tag with value
 * 1.
 */
package org.example.item;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.SerumPlugin;
import org.example.util.ProjectSModels;

public final class PowerCleanserItem {

    private final SerumPlugin plugin;
    private final NamespacedKey cleanserKey;

    public PowerCleanserItem(SerumPlugin plugin) {
        this.plugin = plugin;
        this.cleanserKey = new NamespacedKey(plugin, "s_cleanser");
    }

    /**
     * amount becomes the stack size. The cast to PotionMeta relies on the material being POTION.
     */
    public ItemStack create(int amount) {
        ItemStack item = new ItemStack(Material.POTION, amount);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName("§bS Cleanser");
        meta.setLore(List.of(
                "§7Drink to remove your",
                "§7current Project S power.",
                "§8Power Reset Item"
        ));
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(cleanserKey, PersistentDataType.BYTE, (byte) 1);
        ProjectSModels.set(meta, "s_cleanser");
        item.setItemMeta(meta);
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return item;
    }

    public boolean isCleanser(ItemStack itemStack) {
        // The material must be POTION, so the same tag on any other item is rejected.
        if (itemStack == null || itemStack.getType() != Material.POTION || !itemStack.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            return false;
        }
        Byte value = meta.getPersistentDataContainer().get(cleanserKey, PersistentDataType.BYTE);
        return value != null && value == (byte) 1;
    }

    /**
     * Returns an empty string for null, otherwise swaps '&' for the section sign.
     */
    public String color(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "§");
    }
}
