/*
 * Handles drinking a cleanser item. With no primary power, the drink is cancelled and the player
 * is told so. Otherwise the temporary override power, if any, and then the primary power each get
 * onRemove at their level and cleanup. After that the override, the stored powers for steal, and
 * the primary power are cleared from the player data, and the player hears a sound and gets a
 * message. The power hooks run before any data is cleared, so the ids and levels they need are
 * still present.
 */
package org.example.listener;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;
import org.example.item.PowerCleanserItem;
import org.example.power.PowerManager;

/**
 * Removes the primary power of a player who drinks an S Cleanser.
 */
public final class PowerCleanserUseListener implements Listener {
    private final SerumPlugin plugin;
    private final PowerCleanserItem cleanserItem;
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a cleanser use listener.
     *
     * @param plugin plugin instance
     * @param cleanserItem cleanser item factory
     * @param powerManager power manager
     * @param playerPowerManager player state manager
     */
    public PowerCleanserUseListener(
            SerumPlugin plugin,
            PowerCleanserItem cleanserItem,
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.plugin = plugin;
        this.cleanserItem = cleanserItem;
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!cleanserItem.isCleanser(event.getItem())) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The prefix defaults to empty when the config key is missing, and it goes through the
        // item's color method before use.
        String prefix = cleanserItem.color(plugin.getConfig().getString("messages.prefix", ""));

        Optional<PlayerPowerData> dataOpt = playerPowerManager.getData(uuid);
        if (dataOpt.isEmpty() || !dataOpt.get().hasPrimaryPower()) {
            // Cancelling the consume keeps the item, so a failed use costs the player nothing.
            event.setCancelled(true);
            player.sendMessage(prefix + "§cYou have no power to remove.");
            return;
        }

        PlayerPowerData data = dataOpt.get();
        // The id and level are read before clearing, since the data is wiped below and the final
        // message still needs the id.
        String primaryPowerId = data.getPrimaryPowerId();
        int primaryLevel = data.getPrimaryPowerLevel();

        // The override power is torn down before the primary one, each at its own level.
        if (data.hasOverridePower()) {
            int overrideLevel = data.getOverridePowerLevel();
            powerManager.getPower(data.getOverridePowerId()).ifPresent(power -> {
                power.onRemove(player, overrideLevel);
                power.cleanup(player);
            });
        }
        powerManager.getPower(primaryPowerId).ifPresent(power -> {
            power.onRemove(player, primaryLevel);
            power.cleanup(player);
        });

        playerPowerManager.clearTemporaryOverride(uuid);
        // Stored powers are cleared only when the primary power is steal, and any other primary
        // leaves stored entries untouched.
        if ("steal".equalsIgnoreCase(primaryPowerId)) {
            playerPowerManager.clearStoredPowers(uuid);
        }
        playerPowerManager.clearPrimaryPower(uuid);

        // If the id no longer maps to a registered power, the raw id is shown instead of a display
        // name.
        String powerName = powerManager.getPower(primaryPowerId).map(power -> power.getDisplayName()).orElse(primaryPowerId);
        player.sendMessage(prefix + "§aRemoved your power: §e" + powerName + "§a.");
        player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1.0F, 1.0F);
    }
}
