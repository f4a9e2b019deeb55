/*
 * Creates and recognizes awkward-base potions that carry a secondary power id. create tags the
 * potion with a byte marker of 1 and the power id; isSecondarySerum requires both the POTION
 * material and that marker, and getPowerId reads the id only after that check passes.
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
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;
import org.example.SerumPlugin;

public final class SecondarySerumItem {

    private final SerumPlugin plugin;
    private final NamespacedKey secondarySerumKey;
    private final NamespacedKey powerKey;

    public SecondarySerumItem(SerumPlugin plugin) {
        this.plugin = plugin;
        this.secondarySerumKey = new NamespacedKey(plugin, "secondary_serum");
        this.powerKey = new NamespacedKey(plugin, "secondary_serum_power");
    }

    /**
     * Example: ("speed", "Speed", 1) gives one potion named "§dSpeed S Serum" storing "speed"; the
     * PotionMeta cast holds because the stack is always a POTION.
     */
    public ItemStack create(String powerId, String displayName, int amount) {
        ItemStack item = new ItemStack(Material.POTION, amount);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        if (meta == null) {
            // Without meta an untagged potion is returned, which isSecondarySerum rejects.
            return item;
        }

        meta.setBasePotionType(PotionType.AWKWARD);
        meta.setDisplayName("§d" + displayName + " S Serum");
        meta.setLore(List.of(
                "§7Drink to unlock as a",
                "§7secondary power.",
                "§8Max Level: 1"
        ));

        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(secondarySerumKey, PersistentDataType.BYTE, (byte) 1);
        container.set(powerKey, PersistentDataType.STRING, powerId);

        item.setItemMeta(meta);
        // Added after setItemMeta so the meta written above does not replace it.
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return item;
    }

    public boolean isSecondarySerum(ItemStack item) {
        // The material test means an item of another type carrying the same marker still gives
        // false.
        if (item == null || item.getType() != Material.POTION || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        Byte value = meta.getPersistentDataContainer().get(secondarySerumKey, PersistentDataType.BYTE);
        return value != null && value == (byte) 1;
    }

    /**
     * Returns null when the item is not a secondary serum or holds no power id string.
     */
    public String getPowerId(ItemStack item) {
        if (!isSecondarySerum(item)) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }

        return meta.getPersistentDataContainer().get(powerKey, PersistentDataType.STRING);
    }
}
