/*
 * Every 10 ticks, after a 20-tick delay, builds an action bar line for each online player showing
 * the primary power, the secondary power and experience toward the next level. Steal holders get a
 * primary section built from StealPowerService: stored count, the one-based selected slot with its
 * level, and a countdown for any steal in progress. Other primaries use the power's own HUD text.
 * Players with no data and no resolved powers are skipped, and nothing is sent when both sections
 * end up blank.
 */
package org.example.task;

import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;
import org.example.power.ActivePower;
import org.example.power.PowerManager;
import org.example.service.StealPowerService;

public final class PowerHudTask {

    private final SerumPlugin plugin;
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;
    private final StealPowerService stealPowerService;
    private BukkitTask task;

    public PowerHudTask(SerumPlugin plugin, PowerManager powerManager, PlayerPowerManager playerPowerManager, StealPowerService stealPowerService) {
        this.plugin = plugin;
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
        this.stealPowerService = stealPowerService;
    }

    public void start() {
        stop();
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Read on every run so config changes show without a restart; clamped to at least 1.
            int maxExp = Math.max(1, plugin.getConfig().getInt("power-leveling.max-exp", 100));
            Bukkit.getOnlinePlayers().forEach(player -> {
                Optional<PlayerPowerData> dataOpt = playerPowerManager.getData(player.getUniqueId());
                Optional<ActivePower> activeOpt = playerPowerManager.resolveActivePower(player.getUniqueId());
                Optional<ActivePower> secondaryOpt = playerPowerManager.resolveSecondaryPower(player.getUniqueId());
                // A player with a resolved power but no data still gets a HUD; data is then null
                // and the steal layout is skipped.
                if (dataOpt.isEmpty() && activeOpt.isEmpty() && secondaryOpt.isEmpty()) {
                    return;
                }

                PlayerPowerData data = dataOpt.orElse(null);
                String primaryHud = "";
                String secondaryHud = "";
                String expText = "";

                if (activeOpt.isPresent()) {
                    ActivePower active = activeOpt.get();
                    // Checks the stored primary id rather than the resolved active power, so the
                    // steal layout is chosen even if the resolved id differs; the color applied
                    // afterwards still comes from the resolved id.
                    if (data != null && "steal".equalsIgnoreCase(data.getPrimaryPowerId())) {
                        int count = stealPowerService.getStoredPowerCount(player.getUniqueId());
                        Optional<StealPowerService.StoredPower> selectedStoredOpt = stealPowerService.getSelectedStoredPower(player.getUniqueId());
                        int idx = stealPowerService.getSelectedStoredIndex(player.getUniqueId());
                        Optional<StealPowerService.StealProgress> progressOpt = stealPowerService.getProgress(player.getUniqueId());
                        String progressText = "";
                        if (progressOpt.isPresent()) {
                            StealPowerService.StealProgress progress = progressOpt.get();
                            String stealingName = powerManager.getPower(progress.powerId())
                                    .map(p -> p.getDisplayName())
                                    .orElse(progress.powerId());
                            // Locale.US keeps a dot as the decimal separator; remainingMs 14500
                            // shows as 14.5s.
                            double seconds = progress.remainingMs() / 1000.0D;
                            progressText = " | Stealing: " + stealingName + " " + String.format(Locale.US, "%.1fs", seconds);
                        }
                        // An empty list or missing selection shows Stored: 0 with 0 XP, but still
                        // appends any steal countdown.
                        if (count <= 0 || selectedStoredOpt.isEmpty()) {
                            primaryHud = "Steal Lv.1 | Stored: 0" + progressText;
                            expText = "0/" + maxExp;
                        } else {
                            StealPowerService.StoredPower stored = selectedStoredOpt.get();
                            String name = powerManager.getPower(stored.powerId()).map(p -> p.getDisplayName()).orElse(stored.powerId());
                            // The zero-based index is shown one-based, so index 0 reads #1.
                            primaryHud = "Steal Lv.1 | Stored: " + count + " | Selected: #" + (idx + 1) + " " + name + " Lv." + stored.level() + progressText;
                            int storedExp = playerPowerManager.getSelectedStoredExp(player.getUniqueId());
                            // Level 2 or above counts as maxed and shows MAX; otherwise the
                            // selected stored power's experience is shown against maxExp, such as
                            // 40/100.
                            expText = stored.level() >= 2 ? "MAX" : (storedExp + "/" + maxExp);
                        }
                    } else {
                        primaryHud = powerManager.getPower(active.powerId())
                                .map(power -> power.getHudText(player, active.level()))
                                .orElse(active.powerId() + " Lv." + active.level());

                        int currentExp = playerPowerManager.getPrimaryExp(player.getUniqueId());
                        // Uses the stored primary level when data exists and falls back to the
                        // resolved active level.
                        int primaryLevel = data == null ? active.level() : data.getPrimaryPowerLevel();
                        expText = primaryLevel >= 2 ? "MAX" : (currentExp + "/" + maxExp);
                    }
                    // The color code goes in front, and colorBars later resets the text after each
                    // plain separator to white.
                    primaryHud = colorPowerText(active.powerId(), primaryHud);
                }

                if (secondaryOpt.isPresent()) {
                    ActivePower secondary = secondaryOpt.get();
                    String secondaryName = powerManager.getPower(secondary.powerId())
                            .map(power -> power.getDisplayName())
                            .orElse(secondary.powerId());
                    secondaryHud = colorPowerName(secondary.powerId(), shortName(secondaryName));
                }

                String text;
                if (!primaryHud.isBlank() && !secondaryHud.isBlank()) {
                    text = "§dPri: §f" + primaryHud + " §8| §bSec: §f" + secondaryHud + " §8| §eXP: §f" + expText;
                } else if (!primaryHud.isBlank()) {
                    text = "§dPri: §f" + primaryHud + " §8| §eXP: §f" + expText;
                } else if (!secondaryHud.isBlank()) {
                    text = "§bSec: §f" + secondaryHud;
                } else {
                    return;
                }
                text = colorBars(text);
                player.sendActionBar(Component.text(text));
            });
        }, 20L, 10L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Recolors only plain " | " separators coming from the primary text; the fixed separators in
     * the lines above carry a color code right before the bar and so do not match.
     */
    private String colorBars(String text) {
        return text.replace(" | ", " §8| §f");
    }

    /**
     * Shortens display names for the compact secondary slot: "Super Strength" becomes "Strength"
     * and "Size Manipulation" becomes "Size". The word Power is removed wherever it appears.
     */
    private String shortName(String name) {
        if (name == null) {
            return "None";
        }
        return name.replace("Super ", "")
                .replace(" Manipulation", "")
                .replace("Power", "")
                .trim();
    }

    private String colorPowerText(String powerId, String text) {
        return getPowerColor(powerId) + text;
    }

    private String colorPowerName(String powerId, String text) {
        return getPowerColor(powerId) + text;
    }

    /**
     * Maps a power id, compared in lower case, to a legacy color code; null and unknown ids fall
     * back to §f, the same code used for flight.
     */
    private String getPowerColor(String powerId) {
        if (powerId == null) return "§f";
        return switch (powerId.toLowerCase()) {
            case "super_strength" -> "§c";
            case "speed" -> "§e";
            case "flight" -> "§f";
            case "invisibility" -> "§7";
            case "regeneration" -> "§d";
            case "heat_vision" -> "§4";
            case "pyrokinesis" -> "§6";
            case "hydrokinesis" -> "§9";
            case "light" -> "§e";
            case "poison" -> "§2";
            case "explosion" -> "§c";
            case "adaptation" -> "§a";
            case "teleportation" -> "§5";
            case "crystal_manipulation" -> "§b";
            case "density_manipulation" -> "§8";
            case "size_manipulation" -> "§3";
            case "shrieker" -> "§1";
            case "necromancy" -> "§0";
            case "mob_mimicry" -> "§a";
            case "steal" -> "§d";
            default -> "§f";
        };
    }
}
