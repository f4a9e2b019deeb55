/*
 * Holds every permanent power by id and selects a weighted random primary power. registerDefaults
 * or registerPower fills the registry. reload then builds an enabled flag and a weight for each
 * registered id from the powers section of the config. Rolls only consider ids that have settings,
 * so reload must run after registration, and again after any later registration, before rolls can
 * pick those powers. Lookups return empty Optionals for unknown ids instead of null.
 */
package org.example.power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.configuration.ConfigurationSection;
import org.example.SerumPlugin;
import org.example.config.PowerSettings;
import org.example.power.impl.AdaptationPower;
import org.example.power.impl.CopyPower;
import org.example.power.impl.CrystalManipulationPower;
import org.example.power.impl.DensityManipulationPower;
import org.example.power.impl.ExplosionPower;
import org.example.power.impl.FlightPower;
import org.example.power.impl.HeatVisionPower;
import org.example.power.impl.HydrokinesisPower;
import org.example.power.impl.InvisibilityPower;
import org.example.power.impl.LightPower;
import org.example.power.impl.MobMimicryPower;
import org.example.power.impl.NecromancyPower;
import org.example.power.impl.PoisonPower;
import org.example.power.impl.PyrokinesisPower;
import org.example.power.impl.RegenerationPower;
import org.example.power.impl.ShriekerPower;
import org.example.power.impl.SizeManipulationPower;
import org.example.power.impl.SpeedPower;
import org.example.power.impl.StealPower;
import org.example.power.impl.StrengthPower;
import org.example.power.impl.TeleportationPower;
import org.example.service.EquipmentHiderService;
import org.example.service.StealPowerService;

/**
 * Central registry and selector for all permanent powers.
 */
public final class PowerManager {
    private final SerumPlugin plugin;
    private final EquipmentHiderService equipmentHiderService;
    private final StealPowerService stealPowerService;

    /**
     * Insertion order is kept, so the weighted roll walks powers in registration order and the id
     * set lists them the same way.
     */
    private final Map<String, PermanentPower> powers = new LinkedHashMap<>();
    /**
     * Rebuilt on each reload. Ids missing from this map can never be rolled.
     */
    private final Map<String, PowerSettings> settingsById = new LinkedHashMap<>();

    /**
     * Creates a power manager.
     *
     * @param plugin plugin instance
     * @param equipmentHiderService equipment hider service for invisibility
     * @param stealPowerService steal power service
     */
    public PowerManager(
            SerumPlugin plugin,
            EquipmentHiderService equipmentHiderService,
            StealPowerService stealPowerService
    ) {
        this.plugin = plugin;
        this.equipmentHiderService = equipmentHiderService;
        this.stealPowerService = stealPowerService;
    }

    /**
     * Registers default power implementations.
     */
    public void registerDefaults() {
        registerPower(new StrengthPower(plugin));
        registerPower(new FlightPower(plugin));
        registerPower(new SpeedPower(plugin));
        registerPower(new InvisibilityPower(plugin, equipmentHiderService));
        registerPower(new RegenerationPower(plugin));
        registerPower(new HeatVisionPower(plugin));
        registerPower(new PyrokinesisPower(plugin));
        registerPower(new HydrokinesisPower(plugin));
        registerPower(new LightPower(plugin));
        registerPower(new PoisonPower(plugin));
        registerPower(new ExplosionPower(plugin));
        registerPower(new AdaptationPower());
        registerPower(new TeleportationPower(plugin));
        registerPower(new CrystalManipulationPower(plugin));
        registerPower(new DensityManipulationPower(plugin));
        registerPower(new SizeManipulationPower(plugin));
        registerPower(new ShriekerPower(plugin));
        registerPower(new NecromancyPower(plugin));
        registerPower(new MobMimicryPower(plugin));
        registerPower(new StealPower(stealPowerService));
        registerPower(new CopyPower());
    }

    /**
     * Registers or overrides a power implementation.
     *
     * @param power power implementation
     */
    public void registerPower(PermanentPower power) {
        // A repeated id replaces the earlier power but keeps its original position in iteration
        // order.
        powers.put(power.getId(), power);
    }

    /**
     * Reloads config-backed power state settings.
     */
    public void reload() {
        // Cleared before the section check. A config without a powers section therefore leaves no
        // settings, and every roll returns empty.
        settingsById.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("powers");
        if (section == null) {
            plugin.getLogger().warning("No powers section found in config.yml");
            return;
        }

        // Only registered powers get settings; extra entries in the config section are ignored.
        for (PermanentPower power : powers.values()) {
            String path = "powers." + power.getId();
            // A power without its own config entries defaults to enabled with weight 1.
            boolean enabled = plugin.getConfig().getBoolean(path + ".enabled", true);
            // Negative weights are clamped to 0, which the roll treats the same as disabled.
            int weight = Math.max(0, plugin.getConfig().getInt(path + ".weight", 1));
            settingsById.put(power.getId(), new PowerSettings(enabled, weight));
        }
    }

    /**
     * Returns a registered power.
     *
     * @param id power id
     * @return optional power
     */
    public Optional<PermanentPower> getPower(String id) {
        return Optional.ofNullable(powers.get(id));
    }

    /**
     * Returns active config state for a power.
     *
     * @param id power id
     * @return optional settings
     */
    public Optional<PowerSettings> getSettings(String id) {
        return Optional.ofNullable(settingsById.get(id));
    }

    /**
     * Rolls one weighted primary power among enabled powers.
     *
     * @return rolled power state at level 1
     */
    public Optional<ActivePower> rollRandomPrimaryPower() {
        ArrayList<String> pool = new ArrayList<>();
        int totalWeight = 0;
        for (Map.Entry<String, PermanentPower> entry : powers.entrySet()) {
            String id = entry.getKey();
            PowerSettings settings = settingsById.get(id);
            // Disabled, zero-weight and never-reloaded powers stay out of both the pool and the
            // total.
            if (settings == null || !settings.enabled() || settings.weight() <= 0) {
                continue;
            }
            pool.add(id);
            totalWeight += settings.weight();
        }

        // Empty means no power qualifies; callers must handle the absence of a roll.
        if (pool.isEmpty() || totalWeight <= 0) {
            return Optional.empty();
        }

        // The roll falls between 1 and totalWeight inclusive. For example, with strength at weight
        // 3 and flight at weight 1 the total is 4. Rolls 1 to 3 stop at strength, where running is
        // 3, and a roll of 4 reaches flight, where running is 4.
        int roll = ThreadLocalRandom.current().nextInt(totalWeight) + 1;
        int running = 0;
        for (String id : pool) {
            PowerSettings settings = settingsById.get(id);
            // Running sums match the sums used for totalWeight, so the last pooled id always
            // covers the highest roll when settings are unchanged.
            running += settings.weight();
            if (roll <= running) {
                // Only the id is taken from the pool; every rolled power starts at level 1 with
                // the flag false.
                return Optional.of(new ActivePower(id, 1, false));
            }
        }
        return Optional.empty();
    }

    /**
     * Returns all registered power ids.
     *
     * @return immutable id set
     */
    public Set<String> getRegisteredPowerIds() {
        // A read-only view of the live key set, so later registrations appear in it while callers
        // cannot add or remove ids.
        return Collections.unmodifiableSet(powers.keySet());
    }
}
