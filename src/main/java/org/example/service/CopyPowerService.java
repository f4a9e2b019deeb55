/*
 * Each tick, for every online player whose primary power id is "copy", finds the nearest other
 * player in the same world within the configured range whose resolved active power is not copy.
 * Once that same target, power and level stays the chosen candidate for the configured lock time,
 * it becomes the copier's temporary override. The candidate lives in four parallel maps keyed by
 * copier UUID, which getProgress reads for display. Any interruption, such as missing data, no
 * target, a changed candidate, or already holding that exact copy, clears progress, so the timer
 * restarts from zero.
 */
package org.example.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;
import org.example.power.ActivePower;
import org.example.power.PowerManager;

public final class CopyPowerService {
    private final SerumPlugin plugin;
    private final PlayerPowerManager playerPowerManager;
    private final PowerManager powerManager;
    /**
     * These four maps are written together for a new candidate and removed together in
     * clearProgress; getProgress treats a player as in progress only when all four hold entries.
     */
    private final Map<UUID, UUID> candidateTargetByCopier = new HashMap<>();
    private final Map<UUID, String> candidatePowerIdByCopier = new HashMap<>();
    private final Map<UUID, Integer> candidatePowerLevelByCopier = new HashMap<>();
    private final Map<UUID, Long> candidateStartMsByCopier = new HashMap<>();

    public CopyPowerService(SerumPlugin plugin, PlayerPowerManager playerPowerManager, PowerManager powerManager) {
        this.plugin = plugin;
        this.playerPowerManager = playerPowerManager;
        this.powerManager = powerManager;
    }

    public void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateCopyFor(player);
        }
    }

    private void updateCopyFor(Player player) {
        Optional<PlayerPowerData> dataOpt = playerPowerManager.getData(player.getUniqueId());
        if (dataOpt.isEmpty()) {
            clearProgress(player.getUniqueId());
            return;
        }

        PlayerPowerData data = dataOpt.get();
        if (!data.hasPrimaryPower() || !"copy".equalsIgnoreCase(data.getPrimaryPowerId())) {
            clearProgress(player.getUniqueId());
            return;
        }

        // Both settings are re-read on every call, with floors of 1 block and 1000 ms. For
        // example, lock-seconds 0 becomes 1000 ms, and the default 5 becomes 5000 ms.
        double range = Math.max(1.0, plugin.getConfig().getDouble("copy-power.range", 8.0));
        long lockMs = Math.max(1000L, plugin.getConfig().getLong("copy-power.lock-seconds", 5L) * 1000L);
        Player nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(player.getUniqueId())) {
                continue;
            }
            if (!other.getWorld().equals(player.getWorld())) {
                continue;
            }
            double distSq = other.getLocation().distanceSquared(player.getLocation());
            // Squared distances are compared, so a range of 8 tests against 64.
            if (distSq > range * range) {
                continue;
            }

            Optional<ActivePower> activeOpt = playerPowerManager.resolveActivePower(other.getUniqueId());
            if (activeOpt.isEmpty()) {
                continue;
            }
            ActivePower otherActive = activeOpt.get();
            if ("copy".equalsIgnoreCase(otherActive.powerId())) {
                continue;
            }

            // The strict comparison keeps the first player found when distances tie.
            if (distSq < nearestDistSq) {
                nearest = other;
                nearestDistSq = distSq;
            }
        }

        if (nearest == null) {
            clearProgress(player.getUniqueId());
            return;
        }

        ActivePower targetActive = playerPowerManager.resolveActivePower(nearest.getUniqueId()).orElse(null);
        if (targetActive == null || "copy".equalsIgnoreCase(targetActive.powerId())) {
            clearProgress(player.getUniqueId());
            return;
        }

        // The power id is matched case-insensitively and the level exactly against the copier's
        // current override; if both match, nothing is pending.
        boolean alreadyCopiedSame = data.hasOverridePower()
                && targetActive.powerId().equalsIgnoreCase(data.getOverridePowerId())
                && targetActive.level() == data.getOverridePowerLevel();

        if (alreadyCopiedSame) {
            clearProgress(player.getUniqueId());
            return;
        }

        UUID copierId = player.getUniqueId();
        UUID targetId = nearest.getUniqueId();
        String targetPowerId = targetActive.powerId();
        int targetLevel = targetActive.level();

        UUID oldTarget = candidateTargetByCopier.get(copierId);
        String oldPower = candidatePowerIdByCopier.get(copierId);
        Integer oldLevel = candidatePowerLevelByCopier.get(copierId);
        // Power ids are compared exactly here. A new candidate only records its start time and
        // returns, so completion can happen on a later tick at the earliest.
        boolean sameCandidate = targetId.equals(oldTarget)
                && targetPowerId.equals(oldPower)
                && oldLevel != null
                && targetLevel == oldLevel;

        long now = System.currentTimeMillis();
        if (!sameCandidate) {
            candidateTargetByCopier.put(copierId, targetId);
            candidatePowerIdByCopier.put(copierId, targetPowerId);
            candidatePowerLevelByCopier.put(copierId, targetLevel);
            candidateStartMsByCopier.put(copierId, now);
            return;
        }

        long started = candidateStartMsByCopier.getOrDefault(copierId, now);
        // Example: with a 5000 ms lock and a start at t=1000, a tick at t=6000 gives 5000 >= 5000
        // and installs the override; the next tick then sees alreadyCopiedSame and does not
        // restart.
        if (now - started >= lockMs) {
            playerPowerManager.setTemporaryOverride(copierId, targetPowerId, targetLevel);
            clearProgress(copierId);
        }
    }

    /**
     * Removes the override and any pending candidate; a later tick may start copying again if a
     * target is still nearby.
     */
    public void clearCopiedPower(UUID playerId) {
        playerPowerManager.clearTemporaryOverride(playerId);
        clearProgress(playerId);
    }

    public Optional<CopyProgress> getProgress(UUID playerId) {
        Long started = candidateStartMsByCopier.get(playerId);
        UUID target = candidateTargetByCopier.get(playerId);
        String powerId = candidatePowerIdByCopier.get(playerId);
        Integer level = candidatePowerLevelByCopier.get(playerId);
        if (started == null || target == null || powerId == null || level == null) {
            return Optional.empty();
        }

        // Uses the current config value, so a changed lock time is reflected at once; the
        // remaining time is clamped at 0 between completion and the tick that installs the
        // override.
        long lockMs = Math.max(1000L, plugin.getConfig().getLong("copy-power.lock-seconds", 5L) * 1000L);
        long elapsed = System.currentTimeMillis() - started;
        long remaining = Math.max(0L, lockMs - elapsed);
        return Optional.of(new CopyProgress(target, powerId, level, remaining));
    }

    private void clearProgress(UUID playerId) {
        candidateTargetByCopier.remove(playerId);
        candidatePowerIdByCopier.remove(playerId);
        candidatePowerLevelByCopier.remove(playerId);
        candidateStartMsByCopier.remove(playerId);
    }

    public record CopyProgress(UUID targetUuid, String powerId, int level, long remainingMs) {
    }
}
