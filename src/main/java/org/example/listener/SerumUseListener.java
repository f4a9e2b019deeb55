/*
 * Handles drinking a serum. Secondary serums are checked first and handled separately. A primary
 * serum is refused if the player already has a primary power. Otherwise a random primary power is
 * rolled, stored at level 1, and then the power's grant and passive hooks run. Every refusal
 * cancels the event, so the item stays in the inventory. A successful grant leaves the event
 * alone, so the item is used up.
 */
package org.example.listener;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerManager;
import org.example.item.SecondarySerumItem;
import org.example.item.SerumItem;
import org.example.power.ActivePower;
import org.example.power.PowerManager;

/**
 * Enforces serum gating, weighted power assignment, and level 1 grant flow.
 */
public final class SerumUseListener implements Listener {
    /**
     * Allowlist of secondary power ids, matched exactly with Set.contains, so an id such as
     * "Speed" is rejected here even though the primary-duplicate check further down ignores case.
     */
    private static final Set<String> ALLOWED_SECONDARY =
            Set.of(
                    "super_strength",
                    "speed",
                    "shrieker",
                    "teleportation",
                    "regeneration",
                    "poison",
                    "pyrokinesis",
                    "hydrokinesis",
                    "light",
                    "crystal_manipulation"
            );

    private final SerumPlugin plugin;
    private final SerumItem serumItem;
    private final SecondarySerumItem secondarySerumItem;
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a serum use listener.
     *
     * @param plugin plugin instance
     * @param serumItem serum item factory
     * @param secondarySerumItem secondary serum item factory
     * @param powerManager power manager
     * @param playerPowerManager player state manager
     */
    public SerumUseListener(
            SerumPlugin plugin,
            SerumItem serumItem,
            SecondarySerumItem secondarySerumItem,
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.plugin = plugin;
        this.serumItem = serumItem;
        this.secondarySerumItem = secondarySerumItem;
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    /**
     * HIGHEST priority with ignoreCancelled means this handler runs after lower-priority handlers
     * and skips events that one of them already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        Player player = event.getPlayer();

        // An item that both checks would accept takes only the secondary path.
        if (secondarySerumItem.isSecondarySerum(item)) {
            handleSecondarySerum(event, player, item);
            return;
        }

        if (!serumItem.isSerum(item)) {
            return;
        }

        // A player with no stored data counts as having no primary power.
        boolean alreadyHasPower =
                playerPowerManager
                        .getData(player.getUniqueId())
                        .map(data -> data.hasPrimaryPower())
                        .orElse(false);

        if (alreadyHasPower) {
            event.setCancelled(true);
            // Falls back to "Unknown" when no active power resolves or its id is not registered
            // with the power manager.
            String currentName =
                    playerPowerManager
                            .resolveActivePower(player.getUniqueId())
                            .flatMap(active -> powerManager.getPower(active.powerId()).map(power -> power.getDisplayName()))
                            .orElse("Unknown");

            String message =
                    plugin.getConfig().getString(
                            "messages.already-have-power",
                            "&cYou already have a permanent power: &e%power%&c."
                    );
            // If the configured text lacks the %power% token, the message is sent unchanged.
            message = message.replace("%power%", currentName);
            player.sendMessage(configMessage("messages.prefix") + serumItem.color(message));
            return;
        }

        // An empty roll cancels the event, so the serum is not used up.
        Optional<ActivePower> rolled = powerManager.rollRandomPrimaryPower();
        if (rolled.isEmpty()) {
            event.setCancelled(true);
            player.sendMessage(configMessage("messages.prefix") + configMessage("messages.no-power-available"));
            return;
        }

        ActivePower activePower = rolled.get();
        // Persist grant before effect application.
        playerPowerManager.setPrimaryPower(player.getUniqueId(), activePower.powerId(), 1);
        // If the rolled id has no registered power, the grant stays saved but no hooks, message or
        // sound run, and the item is still consumed.
        powerManager.getPower(activePower.powerId()).ifPresent(power -> {
            power.onGrant(player, 1);
            power.applyPassives(player, 1);

            String message =
                    plugin.getConfig().getString(
                            "messages.gained-power",
                            "&aYou unlocked &e%power% &a(Level %level%) permanently."
                    );
            // The literal "1" matches the level stored just above.
            message = message.replace("%power%", power.getDisplayName()).replace("%level%", "1");
            player.sendMessage(configMessage("messages.prefix") + serumItem.color(message));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 1.2F);
        });
    }

    private void handleSecondarySerum(PlayerItemConsumeEvent event, Player player, ItemStack item) {
        String powerId = secondarySerumItem.getPowerId(item);
        // Rejects items with no stored id as well as ids outside the allowlist.
        if (powerId == null || !ALLOWED_SECONDARY.contains(powerId)) {
            event.setCancelled(true);
            player.sendMessage("§cThis secondary serum is invalid.");
            return;
        }
        
        // An allowlisted id must also be registered, or the serum is refused and kept.
        if (powerManager.getPower(powerId).isEmpty()) {
            event.setCancelled(true);
            player.sendMessage("§cUnknown secondary power: " + powerId);
            return;
        }
        
        // Prevent duplicate primary power
        boolean sameAsPrimary =
                playerPowerManager.getData(player.getUniqueId())
                        .map(data -> data.hasPrimaryPower() && powerId.equalsIgnoreCase(data.getPrimaryPowerId()))
                        .orElse(false);
        // This check runs before the one-secondary limit, so a player who has both conditions sees
        // the primary-duplicate message.
        if (sameAsPrimary) {
            event.setCancelled(true);
            String powerName = powerManager.getPower(powerId).map(power -> power.getDisplayName()).orElse(powerId);
            player.sendMessage("§cYou already have §e" + powerName + " §cas your primary power.");
            return;
        }
        
        // Check if player already has secondary
        boolean alreadyHasSecondary =
                playerPowerManager.getData(player.getUniqueId())
                        .map(data -> data.hasSecondaryPower())
                        .orElse(false);
        
        // Only one secondary power is allowed per player; the serum is kept when it is refused.
        if (alreadyHasSecondary) {
            event.setCancelled(true);
            player.sendMessage("§cYou already have a secondary power.");
            return;
        }

        // Unlike the primary path, no onGrant or applyPassives hook is called here, and the event
        // is left uncancelled so the serum is consumed.
        playerPowerManager.setSecondaryPower(player.getUniqueId(), powerId);
        powerManager.getPower(powerId).ifPresent(power -> {
            player.sendMessage("§d[ProjectS] §aUnlocked secondary power: §e" + power.getDisplayName());
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 1.6F);
        });
        // Let the item be consumed normally
    }

    /**
     * A missing config path gives an empty string, so an absent prefix simply adds nothing before
     * the message.
     */
    private String configMessage(String path) {
        return serumItem.color(plugin.getConfig().getString(path, ""));
    }
}
