/*
 * Sends client-side equipment updates that make a player's hands and four armor slots look empty,
 * or that show their actual items again, to every online player and to the target. Only what
 * clients display changes; the target's inventory itself is never modified.
 */
package org.example.service;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class EquipmentHiderService {

    public void hideEquipment(Player target) {
        Map<EquipmentSlot, ItemStack> hidden = new EnumMap<>(EquipmentSlot.class);
        hidden.put(EquipmentSlot.HAND, ItemStack.empty());
        hidden.put(EquipmentSlot.OFF_HAND, ItemStack.empty());
        hidden.put(EquipmentSlot.HEAD, ItemStack.empty());
        hidden.put(EquipmentSlot.CHEST, ItemStack.empty());
        hidden.put(EquipmentSlot.LEGS, ItemStack.empty());
        hidden.put(EquipmentSlot.FEET, ItemStack.empty());

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            viewer.sendEquipmentChange(target, hidden);
        }
        target.sendEquipmentChange(target, hidden);
    }

    public void showEquipment(Player target) {
        // Reads the inventory at call time, so items changed while hidden appear as they are now.
        Map<EquipmentSlot, ItemStack> real = new EnumMap<>(EquipmentSlot.class);
        real.put(EquipmentSlot.HAND, target.getInventory().getItemInMainHand());
        real.put(EquipmentSlot.OFF_HAND, target.getInventory().getItemInOffHand());
        real.put(EquipmentSlot.HEAD, target.getInventory().getHelmet());
        real.put(EquipmentSlot.CHEST, target.getInventory().getChestplate());
        real.put(EquipmentSlot.LEGS, target.getInventory().getLeggings());
        real.put(EquipmentSlot.FEET, target.getInventory().getBoots());

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            viewer.sendEquipmentChange(target, real);
        }
        target.sendEquipmentChange(target, real);
    }
}
