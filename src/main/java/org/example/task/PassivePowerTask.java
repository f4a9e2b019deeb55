/*
 * Runs one repeating synchronous timer that advances steal progress, refreshes each stealer's
 * selected stored power, and reapplies the passives of every online player's active power; nothing
 * runs until start is called, and stop cancels it.
 */
package org.example.task;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;
import org.example.service.StealPowerService;

public final class PassivePowerTask {

    private final SerumPlugin plugin;
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;
    private final StealPowerService stealPowerService;
    private BukkitTask task;

    public PassivePowerTask(SerumPlugin plugin, PowerManager powerManager, PlayerPowerManager playerPowerManager, StealPowerService stealPowerService) {
        this.plugin = plugin;
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
        this.stealPowerService = stealPowerService;
    }

    public void start() {
        // Stopping first means a second start replaces the timer instead of running two.
        stop();
        // Period in ticks, at least 20 and 40 by default; the first run comes 20 ticks after
        // start.
        long refresh = Math.max(20L, plugin.getConfig().getLong("settings.passive-refresh-ticks", 40L));
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Steal progress and override updates run first, so the passives pass at the end sees
            // this run's changes.
            stealPowerService.tick();
            Bukkit.getOnlinePlayers().forEach(stealPowerService::applySelectedAsActive);
            Bukkit.getOnlinePlayers().forEach(player ->
                    playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                            powerManager.getPower(active.powerId()).ifPresent(power -> power.applyPassives(player, active.level()))
                    )
            );
        }, 20L, refresh);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
