/*
 * Builds the Energy Ring item and recognises it again by a byte tag in its persistent data
 * container, so renaming the item or editing its lore does not affect detection. It also registers
 * a shaped crafting recipe whose result is a ring made by createRing, so crafted rings carry the
 * same tag.
 */
package org.example.item;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.SerumPlugin;

public final class EnergyRingItem {

    private final SerumPlugin plugin;
    private final NamespacedKey ringKey;
    private final NamespacedKey recipeKey;

    public EnergyRingItem(SerumPlugin plugin) {
        this.plugin = plugin;
        this.ringKey = new NamespacedKey(plugin, "energy_ring");
        this.recipeKey = new NamespacedKey(plugin, "energy_ring_recipe");
    }

    /**
     * Sets the name, lore and tag on the meta and puts the meta back on the item, then adds
     * Unbreaking I. HIDE_ENCHANTS keeps that enchantment out of the tooltip.
     */
    public ItemStack createRing() {
        ItemStack ring = new ItemStack(Material.AMETHYST_SHARD);
        ItemMeta meta = ring.getItemMeta();
        // Without meta, the plain shard is returned untagged, and isEnergyRing will reject it.
        if (meta == null) {
            return ring;
        }

        meta.setDisplayName(color("&dEnergy Ring"));
        meta.setLore(List.of(
                color("&7Hold in main hand or offhand"),
                color("&7Shift + left click to reroll"),
                color("&7One Energy weapon/tool at a time")
        ));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(ringKey, PersistentDataType.BYTE, (byte) 1);
        ring.setItemMeta(meta);
        ring.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return ring;
    }

    public boolean isEnergyRing(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        Byte value = meta.getPersistentDataContainer().get(ringKey, PersistentDataType.BYTE);
        // Only the exact byte value 1 under this plugin's key counts as a ring.
        return value != null && value == (byte) 1;
    }

    public void registerRecipe() {
        // Removing the key first means a second call replaces the recipe instead of leaving the
        // old one registered under the same key.
        plugin.getServer().removeRecipe(recipeKey);
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, createRing());
        // A diamond sword sits top-left, netherite ingots in two corners, a diamond pickaxe
        // bottom-right, diamonds on each edge and a crafter in the centre.
        recipe.shape(
                "SDN",
                "DCD",
                "NDP"
        );
        recipe.setIngredient('C', Material.CRAFTER);
        recipe.setIngredient('D', Material.DIAMOND);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('S', Material.DIAMOND_SWORD);
        recipe.setIngredient('P', Material.DIAMOND_PICKAXE);
        plugin.getServer().addRecipe(recipe);
    }

    public NamespacedKey getRingKey() {
        return ringKey;
    }

    private String color(String s) {
        // Turns every '&' into the section sign, which Minecraft uses as its legacy formatting
        // prefix.
        return s.replace("&", "§");
    }
}
