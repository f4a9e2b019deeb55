/*
 * Checks a drink of the enhancer item against the player's data, and either refuses it or upgrades
 * a power to level 2. A refusal cancels the consume so the item is kept, sends the reason and
 * returns before any state changes. Steal players upgrade their selected stored power, which the
 * steal service then applies as active. Other players have their primary power removed at level 1,
 * set to level 2 with EXP reset to 0, and then granted with passives applied at level 2.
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
import org.example.item.PowerEnhancerItem;
import org.example.power.PowerManager;
import org.example.service.StealPowerService;

/**
 * Upgrades the primary power, or a steal player's selected stored power, to level 2 when an S Enhancer is drunk at full power EXP.
 */
public final class PowerEnhancerUseListener implements Listener {
    private final SerumPlugin plugin;
    private final PowerEnhancerItem enhancerItem;
    private final PlayerPowerManager playerPowerManager;
    private final PowerManager powerManager;
    private final StealPowerService stealPowerService;

    /**
     * Creates an enhancer use listener.
     *
     * @param plugin plugin instance
     * @param enhancerItem enhancer item factory
     * @param playerPowerManager player state manager
     * @param powerManager power manager
     * @param stealPowerService steal power service
     */
    public PowerEnhancerUseListener(
            SerumPlugin plugin,
            PowerEnhancerItem enhancerItem,
            PlayerPowerManager playerPowerManager,
            PowerManager powerManager,
            StealPowerService stealPowerService
    ) {
        this.plugin = plugin;
        this.enhancerItem = enhancerItem;
        this.playerPowerManager = playerPowerManager;
        this.powerManager = powerManager;
        this.stealPowerService = stealPowerService;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!enhancerItem.isEnhancer(event.getItem())) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        String prefix = enhancerItem.color(plugin.getConfig().getString("messages.prefix", ""));
        // The limit is read on every drink, so config changes apply at once. Values below 1 are
        // raised to 1, so a configured 0 or negative limit becomes 1 and zero EXP never qualifies.
        int maxExp = Math.max(1, plugin.getConfig().getInt("power-leveling.max-exp", 100));

        Optional<PlayerPowerData> dataOpt = playerPowerManager.getData(uuid);
        if (dataOpt.isEmpty() || !dataOpt.get().hasPrimaryPower()) {
            event.setCancelled(true);
            player.sendMessage(prefix + "§cYou have no power to enhance.");
            return;
        }

        PlayerPowerData data = dataOpt.get();
        // Steal players never upgrade the steal power itself, and this branch returns on every
        // outcome.
        if ("steal".equalsIgnoreCase(data.getPrimaryPowerId())) {
            Optional<PlayerPowerData.StoredPowerEntry> storedOpt = playerPowerManager.getSelectedStoredPower(uuid);
            if (storedOpt.isEmpty()) {
                event.setCancelled(true);
                player.sendMessage(prefix + "§cYou have no stored power to enhance.");
                return;
            }

            PlayerPowerData.StoredPowerEntry stored = storedOpt.get();
            // Level 2 is the cap, so a stored level of 2 or more is refused.
            if (stored.level() >= 2) {
                event.setCancelled(true);
                player.sendMessage(prefix + "§cYour selected stored power is already Level 2.");
                return;
            }
            // With the default limit of 100, a stored EXP of 99 is refused with the text 99/100,
            // while 100 or more passes.
            if (stored.exp() < maxExp) {
                event.setCancelled(true);
                player.sendMessage(prefix + "§cYour selected stored power needs full power EXP: §e" + stored.exp() + "/" + maxExp + "§c.");
                return;
            }

            // The stored entry is upgraded before applySelectedAsActive is called. Unlike the
            // primary path, no EXP reset is done here.
            playerPowerManager.upgradeSelectedStoredPower(uuid);
            stealPowerService.applySelectedAsActive(player);

            // stored was read before the upgrade, but only its id is used here, so the name it
            // gives is unaffected.
            String storedName = powerManager.getPower(stored.powerId()).map(power -> power.getDisplayName()).orElse(stored.powerId());
            player.sendMessage(prefix + "§aYour stored power §e" + storedName + " §ais now Level 2.");
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 1.2F);
            return;
        }

        // The primary power faces the same cap and EXP rules as the stored branch.
        if (data.getPrimaryPowerLevel() >= 2) {
            event.setCancelled(true);
            player.sendMessage(prefix + "§cYour power is already Level 2.");
            return;
        }
        if (data.getPrimaryPowerExp() < maxExp) {
            event.setCancelled(true);
            player.sendMessage(prefix + "§cYour power needs full power EXP: §e" + data.getPrimaryPowerExp() + "/" + maxExp + "§c.");
            return;
        }

        String powerId = data.getPrimaryPowerId();
        // The current level is torn down through onRemove and cleanup before the stored level
        // changes, with 1 passed as the level being removed.
        powerManager.getPower(powerId).ifPresent(power -> {
            power.onRemove(player, 1);
            power.cleanup(player);
        });

        // The level and EXP are written before onGrant runs, and EXP restarts at 0 for the new
        // level.
        playerPowerManager.setPrimaryLevel(uuid, 2);
        playerPowerManager.setPrimaryExp(uuid, 0);

        // If the id no longer maps to a registered power, the data still moves to level 2, but no
        // grant, message or sound follows.
        powerManager.getPower(powerId).ifPresent(power -> {
            power.onGrant(player, 2);
            power.applyPassives(player, 2);

            player.sendMessage(prefix + "§aYour power §e" + power.getDisplayName() + " §ais now Level 2.");
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 1.2F);
        });
    }
}
