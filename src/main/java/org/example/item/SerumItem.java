/*
 * Creates and recognizes the primary S serum potion, tagged with one byte marker of 1 and no power
 * id; isSerum accepts an item only when it is a POTION with that marker. It also converts
 * ampersand color codes into section signs.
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
import org.example.SerumPlugin;
import org.example.util.ProjectSModels;

public final class SerumItem {

    private final SerumPlugin plugin;
    private final NamespacedKey serumKey;

    public SerumItem(SerumPlugin plugin) {
        this.plugin = plugin;
        this.serumKey = new NamespacedKey(plugin, "s_serum");
    }

    public ItemStack create(int amount) {
        ItemStack item = new ItemStack(Material.POTION, amount);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName("§dS Serum");
        meta.setLore(List.of(
                "§7Drink to unlock a random",
                "§7Project S primary power.",
                "§8Primary Power Item"
        ));

        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(serumKey, PersistentDataType.BYTE, (byte) 1);

        // The model id is the same string as the marker key name.
        ProjectSModels.set(meta, "s_serum");

        item.setItemMeta(meta);
        // Added after setItemMeta so the meta written above does not replace it.
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return item;
    }

    /**
     * False for null, non-potion or meta-less items, or when the stored byte is absent or not 1.
     */
    public boolean isSerum(ItemStack item) {
        if (item == null || item.getType() != Material.POTION || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        Byte value = meta.getPersistentDataContainer().get(serumKey, PersistentDataType.BYTE);
        return value != null && value == (byte) 1;
    }

    /**
     * Replaces every ampersand, not only those before a color code: "&dHi & bye" becomes "§dHi §
     * bye"; null gives an empty string.
     */
    public String color(String text) {
        if (text == null) {
            return "";
        }

        return text.replace("&", "§");
    }
}
