/*
 * Turns the sneak-and-swap-hands key into a steal transfer. It only does this for players whose
 * recorded primary power is steal. For any player the manager has no data for, any player with
 * another or no primary power, or any player not sneaking, the event is left untouched and the
 * swap happens normally. Otherwise the swap is cancelled and the transfer is handed to the steal
 * service.
 */
package org.example.listener;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;
import org.example.service.StealPowerService;

/**
 * Transfers stored steal power on SHIFT+F instead of swapping hands.
 */
public final class StealTransferListener implements Listener {
    private final PlayerPowerManager playerPowerManager;
    private final StealPowerService stealPowerService;

    /**
     * Creates a steal transfer listener.
     *
     * @param playerPowerManager player state manager
     * @param stealPowerService steal transfer service
     */
    public StealTransferListener(
            PlayerPowerManager playerPowerManager,
            StealPowerService stealPowerService
    ) {
        this.playerPowerManager = playerPowerManager;
        this.stealPowerService = stealPowerService;
    }

    /**
     * HIGHEST runs after lower-priority listeners, so this cancellation has the final say over
     * theirs. Because ignoreCancelled is false, it still runs when an earlier listener has already
     * cancelled the swap.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        Optional<PlayerPowerData> dataOpt = playerPowerManager.getData(player.getUniqueId());
        if (dataOpt.isEmpty()) {
            return;
        }

        PlayerPowerData data = dataOpt.get();
        // Calling equalsIgnoreCase on the literal keeps a null id from throwing, and matches
        // "Steal" or "STEAL" as well.
        if (!data.hasPrimaryPower() || !"steal".equalsIgnoreCase(data.getPrimaryPowerId())) {
            return;
        }

        // Without sneaking, the plain F key keeps its normal hand-swap behaviour even for steal
        // users.
        if (!player.isSneaking()) {
            return;
        }

        // Cancelling before the transfer keeps the items in their hands whatever the transfer
        // does.
        event.setCancelled(true);
        stealPowerService.transferStoredPower(player);
    }
}
