/*
 * Tracks, for every online player whose primary power is steal, how long the nearest eligible
 * player has stayed in range, and moves that player's primary power into the stealer's stored list
 * once the configured lock time passes. Candidate state lives in three maps keyed by the stealer's
 * UUID that are written together and cleared together, and tick must be called repeatedly for
 * progress to advance. Stored powers can then be selected, applied to the stealer as a temporary
 * override, or handed to a powerless player the stealer is looking at. The HUD queries read the
 * same maps and the stored list.
 */
package org.example.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;
import org.example.power.PowerManager;

public final class StealPowerService {

    private final SerumPlugin plugin;
    private final PlayerPowerManager playerPowerManager;
    private final PowerManager powerManager;

    /**
     * Current candidate per stealer: the target, the power it held when picked, and the time the
     * streak began; getProgress reports nothing unless all three are present.
     */
    private final Map<UUID, UUID> candidateTargetByStealer = new HashMap<>();
    private final Map<UUID, String> candidatePowerIdByStealer = new HashMap<>();
    private final Map<UUID, Long> candidateStartMsByStealer = new HashMap<>();

    public StealPowerService(SerumPlugin plugin, PlayerPowerManager playerPowerManager, PowerManager powerManager) {
        this.plugin = plugin;
        this.playerPowerManager = playerPowerManager;
        this.powerManager = powerManager;
    }

    /**
     * Progress only advances when this runs, so a steal completes at the first call after the lock
     * time ends and can land up to one call interval late.
     */
    public void tick() {
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            updateStealFor(onlinePlayer);
        }
    }

    /**
     * Every failed check clears the stealer's progress, so leaving range, losing the steal power,
     * or the target losing its power restarts the timer from zero.
     */
    private void updateStealFor(Player player) {
        Optional<PlayerPowerData> dataOpt = playerPowerManager.getData(player.getUniqueId());
        if (dataOpt.isEmpty()) {
            clearProgress(player.getUniqueId());
            return;
        }

        PlayerPowerData data = dataOpt.get();
        if (!data.hasPrimaryPower() || !"steal".equalsIgnoreCase(data.getPrimaryPowerId())) {
            clearProgress(player.getUniqueId());
            return;
        }

        // Both settings are clamped: range to at least 1 block (default 8), lock to at least 1000
        // ms; lock-seconds 60 gives 60000 ms and 0 gives 1000 ms.
        double range = Math.max(1.0D, plugin.getConfig().getDouble("steal-power.range", 8.0D));
        long lockMs = Math.max(1000L, plugin.getConfig().getLong("steal-power.lock-seconds", 60L) * 1000L);

        Player nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(player.getUniqueId())) {
                continue;
            }
            if (!other.getWorld().equals(player.getWorld())) {
                continue;
            }
            double distanceSq = other.getLocation().distanceSquared(player.getLocation());
            // Squared distances avoid a square root; with range 8 a player 8.5 blocks away has
            // distanceSq 72.25, above 64, and is skipped.
            if (distanceSq > range * range) {
                continue;
            }

            Optional<PlayerPowerData> otherDataOpt = playerPowerManager.getData(other.getUniqueId());
            if (otherDataOpt.isEmpty() || !otherDataOpt.get().hasPrimaryPower()) {
                continue;
            }

            String otherPrimary = otherDataOpt.get().getPrimaryPowerId();
            // Players holding steal or copy are never candidates, so stealers cannot take from
            // each other or from copy holders.
            if ("steal".equalsIgnoreCase(otherPrimary) || "copy".equalsIgnoreCase(otherPrimary)) {
                continue;
            }

            // Strict less-than keeps the first player seen when two are at equal distance.
            if (distanceSq < nearestDistSq) {
                nearestDistSq = distanceSq;
                nearest = other;
            }
        }

        if (nearest == null) {
            clearProgress(player.getUniqueId());
            return;
        }

        // Reads the winner's data again and repeats the power checks before the candidate maps are
        // touched.
        PlayerPowerData targetData = playerPowerManager.getData(nearest.getUniqueId()).orElse(null);
        if (targetData == null || !targetData.hasPrimaryPower()) {
            clearProgress(player.getUniqueId());
            return;
        }

        String targetPrimary = targetData.getPrimaryPowerId();
        if ("copy".equalsIgnoreCase(targetPrimary) || "steal".equalsIgnoreCase(targetPrimary)) {
            clearProgress(player.getUniqueId());
            return;
        }

        UUID stealerId = player.getUniqueId();
        UUID targetId = nearest.getUniqueId();
        UUID oldTargetId = candidateTargetByStealer.get(stealerId);
        String oldPowerId = candidatePowerIdByStealer.get(stealerId);

        // The same target with the same power must stay nearest for the whole lock time
        boolean sameCandidate = targetId.equals(oldTargetId) && targetPrimary.equals(oldPowerId);
        long now = System.currentTimeMillis();
        // A new target, or the same target now holding a different power, restarts the streak at
        // now and waits for the next call.
        if (!sameCandidate) {
            candidateTargetByStealer.put(stealerId, targetId);
            candidatePowerIdByStealer.put(stealerId, targetPrimary);
            candidateStartMsByStealer.put(stealerId, now);
            return;
        }

        // Once now minus start reaches lockMs the steal fires; with start 10000 and lockMs 60000
        // it fires on the first call at or after 70000.
        long startMs = candidateStartMsByStealer.getOrDefault(stealerId, now);
        if ((now - startMs) < lockMs) {
            return;
        }

        stealFrom(player, nearest);
        // Clearing after the steal means the next candidate, even the same player, starts a fresh
        // streak.
        clearProgress(stealerId);
    }

    /**
     * Does nothing if the target has no primary or holds copy or steal; otherwise the power's
     * removal hooks run on the target before its override and primary are cleared, and the stealer
     * stores the power at level 1.
     */
    private void stealFrom(Player stealer, Player target) {
        PlayerPowerData targetData = playerPowerManager.getData(target.getUniqueId()).orElse(null);
        if (targetData == null || !targetData.hasPrimaryPower()) {
            return;
        }

        String stolenPowerId = targetData.getPrimaryPowerId();
        if ("copy".equalsIgnoreCase(stolenPowerId) || "steal".equalsIgnoreCase(stolenPowerId)) {
            return;
        }

        int oldLevel = targetData.getPrimaryPowerLevel();
        powerManager.getPower(stolenPowerId).ifPresent(power -> {
            power.onRemove(target, oldLevel);
            power.cleanup(target);
        });

        playerPowerManager.addStoredPower(stealer.getUniqueId(), stolenPowerId, 1);
        // When the stored list holds exactly one entry after adding, that entry is selected and
        // applied at once, so the stealer gets an active power without choosing.
        if (playerPowerManager.getStoredPowers(stealer.getUniqueId()).size() == 1) {
            playerPowerManager.setSelectedStoredIndex(stealer.getUniqueId(), 0);
            applySelectedAsActive(stealer);
        }

        playerPowerManager.clearTemporaryOverride(target.getUniqueId());
        playerPowerManager.clearPrimaryPower(target.getUniqueId());

        String stolenName = powerManager.getPower(stolenPowerId).map(p -> p.getDisplayName()).orElse(stolenPowerId);
        stealer.sendMessage(color(plugin.getConfig().getString("messages.prefix", "")) + color("&aStole &e" + stolenName + " &aand stored it."));
        target.sendMessage(color(plugin.getConfig().getString("messages.prefix", "")) + color("&cYour power was stolen."));
    }

    /**
     * Only acts for players whose primary is steal: it sets the selected stored power as a
     * temporary override and reapplies its passives at the stored level, or clears the override
     * when nothing is selected.
     */
    public void applySelectedAsActive(Player player) {
        PlayerPowerData data = playerPowerManager.getData(player.getUniqueId()).orElse(null);
        if (data == null || !data.hasPrimaryPower() || !"steal".equalsIgnoreCase(data.getPrimaryPowerId())) {
            return;
        }

        Optional<PlayerPowerData.StoredPowerEntry> selected = playerPowerManager.getSelectedStoredPower(player.getUniqueId());
        if (selected.isEmpty()) {
            playerPowerManager.clearTemporaryOverride(player.getUniqueId());
            return;
        }

        PlayerPowerData.StoredPowerEntry entry = selected.get();
        playerPowerManager.setTemporaryOverride(player.getUniqueId(), entry.powerId(), entry.level());
        powerManager.getPower(entry.powerId()).ifPresent(power -> power.applyPassives(player, entry.level()));
    }

    /**
     * The target is checked before the selected stored power is removed, so a missing or already
     * powered target leaves the stealer's list unchanged; the power is granted at level 1 whatever
     * level it was stored at, and true is returned only when a transfer happened.
     */
    public boolean transferStoredPower(Player stealer) {
        int transferRange = Math.max(1, plugin.getConfig().getInt("steal-power.transfer-range", 8));
        Player target = getLookTarget(stealer, transferRange);
        if (target == null) {
            stealer.sendMessage(color(plugin.getConfig().getString("messages.prefix", "")) + color("&cLook at a nearby player to transfer your selected stored power."));
            return false;
        }

        // A target with no record gets one created, so it counts as powerless.
        PlayerPowerData targetData = playerPowerManager.getData(target.getUniqueId()).orElseGet(() -> playerPowerManager.getOrCreate(target.getUniqueId()));
        if (targetData.hasPrimaryPower()) {
            stealer.sendMessage(color(plugin.getConfig().getString("messages.prefix", "")) + color("&cThat player already has a power."));
            return false;
        }

        Optional<PlayerPowerData.StoredPowerEntry> storedOpt = playerPowerManager.removeSelectedStoredPower(stealer.getUniqueId());
        if (storedOpt.isEmpty()) {
            stealer.sendMessage(color(plugin.getConfig().getString("messages.prefix", "")) + color("&cYou do not have any stored powers."));
            return false;
        }

        PlayerPowerData.StoredPowerEntry stored = storedOpt.get();
        playerPowerManager.clearTemporaryOverride(target.getUniqueId());
        playerPowerManager.setPrimaryPower(target.getUniqueId(), stored.powerId(), 1);
        powerManager.getPower(stored.powerId()).ifPresent(power -> {
            power.onGrant(target, 1);
            power.applyPassives(target, 1);
        });
        // Refreshes the stealer's override to whatever is selected after the removal, or clears it
        // when the list is now empty.
        applySelectedAsActive(stealer);

        String name = powerManager.getPower(stored.powerId()).map(p -> p.getDisplayName()).orElse(stored.powerId());
        stealer.sendMessage(color(plugin.getConfig().getString("messages.prefix", "")) + color("&aTransferred &e" + name + " &ato &e" + target.getName() + "&a."));
        target.sendMessage(color(plugin.getConfig().getString("messages.prefix", "")) + color("&aYou received &e" + name + " &a(Level 1)."));
        return true;
    }

    /**
     * Returns the player hit by the ray within range blocks, or null when nothing, a non-player,
     * or the caller itself is hit.
     */
    private Player getLookTarget(Player player, int range) {
        RayTraceResult rayTraceResult = player.rayTraceEntities(range);
        if (rayTraceResult == null || rayTraceResult.getHitEntity() == null) {
            return null;
        }
        if (rayTraceResult.getHitEntity() instanceof Player target) {
            if (target.getUniqueId().equals(player.getUniqueId())) {
                return null;
            }
            return target;
        }
        return null;
    }

    public Optional<StoredPower> getSelectedStoredPower(UUID uuid) {
        return playerPowerManager.getSelectedStoredPower(uuid).map(entry -> new StoredPower(entry.powerId(), entry.level()));
    }

    public int getStoredPowerCount(UUID uuid) {
        return playerPowerManager.getStoredPowers(uuid).size();
    }

    public int getSelectedStoredIndex(UUID uuid) {
        return playerPowerManager.getSelectedStoredIndex(uuid);
    }

    public void setSelectedStoredIndex(UUID uuid, int index) {
        playerPowerManager.setSelectedStoredIndex(uuid, index);
    }

    /**
     * Remaining time uses the current lock setting and is clamped at zero; lockMs 60000 with 45500
     * ms elapsed gives remainingMs 14500.
     */
    public Optional<StealProgress> getProgress(UUID uuid) {
        UUID targetUuid = candidateTargetByStealer.get(uuid);
        String powerId = candidatePowerIdByStealer.get(uuid);
        Long startMs = candidateStartMsByStealer.get(uuid);
        if (targetUuid == null || powerId == null || startMs == null) {
            return Optional.empty();
        }

        long lockMs = Math.max(1000L, plugin.getConfig().getLong("steal-power.lock-seconds", 60L) * 1000L);
        long elapsed = System.currentTimeMillis() - startMs;
        long remaining = Math.max(0L, lockMs - elapsed);
        return Optional.of(new StealProgress(targetUuid, powerId, remaining));
    }

    /**
     * Also drops any in-progress candidate so no steal timer is reported afterwards.
     */
    public void clearStoredPowers(UUID uuid) {
        playerPowerManager.clearStoredPowers(uuid);
        clearProgress(uuid);
    }

    private void clearProgress(UUID uuid) {
        candidateTargetByStealer.remove(uuid);
        candidatePowerIdByStealer.remove(uuid);
        candidateStartMsByStealer.remove(uuid);
    }

    public record StoredPower(String powerId, int level) {
    }

    public record StealProgress(UUID targetUuid, String powerId, long remainingMs) {
    }

    /**
     * Turns each & into the section sign used by legacy chat color codes; null becomes an empty
     * string.
     */
    private String color(String text) {
        return text == null ? "" : text.replace("&", "§");
    }
}
