package org.example.listener;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.example.data.PlayerPowerManager;
import org.example.power.ActivePower;
import org.example.power.PermanentPower;
import org.example.power.PowerManager;
import org.example.power.impl.SizeManipulationPower;

/**
 * Captures item-held-slot changes for size manipulation power.
 */
public final class SizeManipulationScrollListener implements Listener {
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;

    /**
     * Creates a scroll listener for size manipulation.
     *
     * @param powerManager power lookup
     * @param playerPowerManager player state lookup
     */
    public SizeManipulationScrollListener(
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onScroll(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }
        Optional<ActivePower> activeOpt = playerPowerManager.resolveActivePower(player.getUniqueId());
        if (activeOpt.isEmpty()) {
            return;
        }

        ActivePower active = activeOpt.get();
        if (!"size_manipulation".equalsIgnoreCase(active.powerId())) {
            return;
        }

        Optional<PermanentPower> powerOpt = powerManager.getPower(active.powerId());
        if (powerOpt.isEmpty() || !(powerOpt.get() instanceof SizeManipulationPower sizePower)) {
            return;
        }

        event.setCancelled(true);

        int previous = event.getPreviousSlot();
        int next = event.getNewSlot();
        boolean scrollUp = isScrollUp(previous, next);
        if (scrollUp) {
            sizePower.cycleUp(player);
        } else {
            sizePower.cycleDown(player);
        }
    }

    /**
     * Detects direction across wrap boundaries (8 -> 0 counts as up).
     *
     * @param previous previous slot
     * @param next next slot
     * @return true when treated as scroll up
     */
    private boolean isScrollUp(int previous, int next) {
        // Treat wrap transitions as continuation of hotbar direction.
        if (previous == 8 && next == 0) {
            return true;
        }
        if (previous == 0 && next == 8) {
            return false;
        }
        return next > previous;
    }
}
