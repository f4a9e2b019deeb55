/*
 * Creates stacks of the "S Enhancer" potion, tagged with a byte under its own key and given a
 * model through ProjectSModels.set. isEnhancer accepts only potions that carry that tag with value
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

public final class PowerEnhancerItem {

    private final SerumPlugin plugin;
    private final NamespacedKey enhancerKey;

    public PowerEnhancerItem(SerumPlugin plugin) {
        this.plugin = plugin;
        this.enhancerKey = new NamespacedKey(plugin, "s_enhancer");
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

        meta.setDisplayName("§6S Enhancer");
        meta.setLore(List.of(
            "§7Drink to upgrade your",
            "§7primary power to Level 2.",
            "§8Power Upgrade Item"
        ));
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(enhancerKey, PersistentDataType.BYTE, (byte) 1);
        ProjectSModels.set(meta, "s_enhancer");
        item.setItemMeta(meta);
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return item;
    }

    public boolean isEnhancer(ItemStack itemStack) {
        // The material must be POTION, so the same tag on any other item is rejected.
        if (itemStack == null || itemStack.getType() != Material.POTION || !itemStack.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            return false;
        }
        Byte value = meta.getPersistentDataContainer().get(enhancerKey, PersistentDataType.BYTE);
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
