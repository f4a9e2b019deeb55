/*
 * Every 40 ticks after a 20-tick delay, a repeating scheduler task walks all online players, looks
 * up each one's secondary power through PlayerPowerManager and grants a matching passive. The
 * passive is a briefly refreshed potion effect, a fixed armor bonus for crystal manipulation, or
 * the power's own passives applied at level 1. The armor bonus is an attribute modifier found by a
 * fixed UUID, so it is stripped when a player has no secondary power, has a different one, or when
 * the task stops. start cancels any earlier timer first, so calling it twice leaves a single timer
 * running.
 */
package org.example.task;

import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerManager;
import org.example.power.ActivePower;
import org.example.power.PowerManager;

public final class SecondaryPowerPassiveTask {
    /**
     * The apply and remove methods find the armor modifier by this UUID alone, so changing it
     * would leave modifiers added under the old value unremovable.
     */
    private static final UUID SECONDARY_CRYSTAL_ARMOR_UUID =
            UUID.fromString("4e2c93d5-8f88-4f30-bf5c-43cba82709d7");

    private final SerumPlugin plugin;
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;
    /**
     * Handle of the running timer; null while stopped.
     */
    private BukkitTask task;

    public SecondaryPowerPassiveTask(
            SerumPlugin plugin,
            PowerManager powerManager,
            PlayerPowerManager playerPowerManager
    ) {
        this.plugin = plugin;
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
    }

    public void start() {
        // Cancelling first keeps a repeated start from running two timers side by side.
        stop();

        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                Optional<ActivePower> secondaryOpt = playerPowerManager.resolveSecondaryPower(player.getUniqueId());
                if (secondaryOpt.isEmpty()) {
                    // With no secondary power, any leftover crystal armor from an earlier run is
                    // dropped.
                    removeSecondaryCrystalArmor(player);
                    continue;
                }

                // Lowercasing makes the id match below case-insensitive.
                String powerId = secondaryOpt.get().powerId().toLowerCase();

                // Stripping the armor for every other power covers a player who switched away from
                // crystal manipulation.
                if (!powerId.equals("crystal_manipulation")) {
                    removeSecondaryCrystalArmor(player);
                }

                switch (powerId) {
                    // 120 ticks is six seconds, longer than the 40-tick period, so the effect is
                    // renewed before it runs out while the power is held; ambient and particles
                    // are off, the icon is shown, and the true flag forces the new effect over an
                    // existing one of that type.
                    case "regeneration" -> player.addPotionEffect(new PotionEffect(
                            PotionEffectType.REGENERATION,
                            120,
                            0,
                            false,
                            false,
                            true
                    ), true);

                    case "pyrokinesis" -> player.addPotionEffect(new PotionEffect(
                            PotionEffectType.FIRE_RESISTANCE,
                            120,
                            0,
                            false,
                            false,
                            true
                    ), true);

                    case "hydrokinesis" -> {
                        player.addPotionEffect(new PotionEffect(
                                PotionEffectType.CONDUIT_POWER,
                                120,
                                0,
                                false,
                                false,
                                true
                        ), true);
                        player.addPotionEffect(new PotionEffect(
                                PotionEffectType.DOLPHINS_GRACE,
                                120,
                                0,
                                false,
                                false,
                                true
                        ), true);
                    }

                    // Night vision gets 240 ticks, twelve seconds, instead of the 120 used by the
                    // other effects.
                    case "light" -> player.addPotionEffect(new PotionEffect(
                            PotionEffectType.NIGHT_VISION,
                            240,
                            0,
                            false,
                            false,
                            true
                    ), true);

                    case "crystal_manipulation" -> applySecondaryCrystalArmor(player);

                    case "speed" -> player.addPotionEffect(new PotionEffect(
                            PotionEffectType.SPEED,
                            120,
                            0,
                            false,
                            false,
                            true
                    ), true);

                    // Both ids defer to the power definition's own passives at level 1; an id
                    // unknown to PowerManager does nothing.
                    case "super_strength", "shrieker" ->
                            powerManager.getPower(powerId).ifPresent(power -> power.applyPassives(player, 1));
                    // Any other secondary power has no passive here.
                    default -> {
                    }
                }
            }
        }, 20L, 40L);
    }

    /**
     * Players who are offline when this runs keep any crystal armor modifier.
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            removeSecondaryCrystalArmor(player);
        }
    }

    private void applySecondaryCrystalArmor(Player player) {
        AttributeInstance armor = player.getAttribute(Attribute.ARMOR);
        // A player without an armor attribute is skipped silently.
        if (armor == null) return;

        // Removing first means repeated runs never stack a second +6 bonus under the same UUID.
        removeSecondaryCrystalArmor(player);

        // ADD_NUMBER adds a flat 6 armor points, e.g. 4 armor from gear becomes 10.
        armor.addModifier(new AttributeModifier(
                SECONDARY_CRYSTAL_ARMOR_UUID,
                "secondary_crystal_body_armor",
                6.0,
                AttributeModifier.Operation.ADD_NUMBER
        ));
    }

    private void removeSecondaryCrystalArmor(Player player) {
        AttributeInstance armor = player.getAttribute(Attribute.ARMOR);
        if (armor == null) return;

        // Iterating over a copy lets modifiers be removed without changing the collection being
        // walked.
        for (AttributeModifier modifier : new HashSet<>(armor.getModifiers())) {
            if (SECONDARY_CRYSTAL_ARMOR_UUID.equals(modifier.getUniqueId())) {
                armor.removeModifier(modifier);
            }
        }
    }
}
