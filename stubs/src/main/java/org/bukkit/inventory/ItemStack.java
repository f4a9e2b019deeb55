/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** An empty stack (air), as Paper hands out for an empty slot. */
    public static ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return type == Material.AIR || amount <= 0;
    }

    public boolean hasItemMeta() {
        // True once any meta was set, even unchanged, where Bukkit treats an empty meta as none.
        return meta != null;
    }

    /** A copy of the meta; changes reach the stack only through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? StandInItemMeta.forMaterial(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // Always true and stores any meta, where Bukkit returns false for meta that does not suit
        // the material.
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        StandInItemMeta itemMeta = (StandInItemMeta) getItemMeta();
        itemMeta.getEnchants().put(enchantment, level);
        setItemMeta(itemMeta);
    }

    public boolean isSimilar(ItemStack stack) {
        // A stored empty meta and no meta count as different here, unlike Bukkit.
        return stack != null && type == stack.type && Objects.equals(meta, stack.meta);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
