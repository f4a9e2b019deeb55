/*
 * Gives players invisibility that they can switch on and off by swinging while sneaking. A
 * per-player flag records the choice, and a missing flag always counts as on. Granting the power
 * forces the flag on, rejoining keeps the earlier choice, and removing the power deletes it.
 * applyPassives grants a 100-tick invisibility effect; at level 2 it also hides equipment through
 * EquipmentHiderService, hiding it again 2 and 10 ticks later if the flag is still on.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;
import org.example.service.EquipmentHiderService;

public final class InvisibilityPower implements PermanentPower {
    private final SerumPlugin plugin;
    private final EquipmentHiderService equipmentHiderService;
    /**
     * Every read uses getOrDefault with true, so a player with no entry behaves as enabled.
     */
    private final Map<UUID, Boolean> enabled = new HashMap<>();

    public InvisibilityPower(SerumPlugin plugin, EquipmentHiderService equipmentHiderService) {
        this.plugin = plugin;
        this.equipmentHiderService = equipmentHiderService;
    }

    @Override
    public String getId() {
        return "invisibility";
    }

    @Override
    public String getDisplayName() {
        return "Invisibility";
    }

    @Override
    public void onGrant(Player player, int level) {
        enabled.put(player.getUniqueId(), true);
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        // putIfAbsent keeps a player's OFF choice across rejoins, while onGrant overwrites it to
        // ON.
        enabled.putIfAbsent(player.getUniqueId(), true);
        applyPassives(player, level);
    }

    @Override
    public void onRemove(Player player, int level) {
        enabled.remove(player.getUniqueId());
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        equipmentHiderService.showEquipment(player);
    }

    @Override
    public void applyPassives(Player player, int level) {
        boolean active = enabled.getOrDefault(player.getUniqueId(), true);
        if (!active) {
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            equipmentHiderService.showEquipment(player);
            return;
        }

        // The effect lasts only 100 ticks with particles hidden and the icon shown, so it runs out
        // unless applyPassives runs again.
        PotionEffect effect = new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0, false, false, true);
        player.addPotionEffect(effect, true);
        if (level >= 2) {
            equipmentHiderService.hideEquipment(player);
            // The delayed re-hides check the flag again when they run, so switching off within
            // those ticks is not undone by a late hide.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (enabled.getOrDefault(player.getUniqueId(), true)) {
                    equipmentHiderService.hideEquipment(player);
                }
            }, 2L);
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (enabled.getOrDefault(player.getUniqueId(), true)) {
                    equipmentHiderService.hideEquipment(player);
                }
            }, 10L);
        } else {
            // Level 1 keeps gear visible, undoing any hiding left over from level 2.
            equipmentHiderService.showEquipment(player);
        }
    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }
        toggle(player, level);
    }

    /**
     * Stores the flipped flag before acting, so applyPassives in the enable branch reads true and
     * applies the effect.
     */
    private void toggle(Player player, int level) {
        boolean current = enabled.getOrDefault(player.getUniqueId(), true);
        enabled.put(player.getUniqueId(), !current);
        if (current) {
            player.sendMessage(color("&8[&5Power&8] &cInvisibility disabled."));
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            equipmentHiderService.showEquipment(player);
        } else {
            player.sendMessage(color("&8[&5Power&8] &aInvisibility enabled."));
            applyPassives(player, level);
        }
    }

    @Override
    public void cleanup(Player player) {
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        equipmentHiderService.showEquipment(player);
    }

    @Override
    public String getHudText(Player player, int level) {
        boolean active = enabled.getOrDefault(player.getUniqueId(), true);
        String state = active ? "ON" : "OFF";
        return level >= 2 ? "Invis Lv.2 | " + state + " | Hidden Gear" : "Invis Lv.1 | " + state;
    }

    private String color(String text) {
        // Swaps every ampersand for the section sign used in Minecraft colour codes, including
        // ampersands meant literally.
        return text.replace("&", "§");
    }
}
