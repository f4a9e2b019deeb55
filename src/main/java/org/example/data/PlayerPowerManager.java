/*
 * Keeps each player's power state in memory, keyed by UUID, and mirrors it to players.yml in the
 * plugin data folder. load must run first: it sets the file and parsed YAML, and save does nothing
 * until both exist. load rebuilds the whole map from disk. Methods that change state write the
 * whole map back by calling save straight away. A temporary override outranks the primary power
 * when the active power is resolved, and the secondary is resolved separately at level 1. A list
 * of stored powers has a selected index that normalizeSelectedIndex keeps inside the list.
 */
package org.example.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.example.SerumPlugin;
import org.example.power.ActivePower;

public final class PlayerPowerManager {

    private final SerumPlugin plugin;
    /**
     * The in-memory record that save copies to disk, so a player removed here also disappears from
     * the file on the next save.
     */
    private final HashMap<UUID, PlayerPowerData> dataMap = new HashMap<>();

    private File file;
    /**
     * The parsed file, reused by save, which empties its top-level keys before rewriting them from
     * dataMap.
     */
    private YamlConfiguration yaml;

    public PlayerPowerManager(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates the data folder and file when they are missing, then replaces the map with the
     * file's contents. If the file cannot be created, the error is only logged and loading
     * continues.
     */
    public void load() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        file = new File(plugin.getDataFolder(), "players.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create players.yml");
                e.printStackTrace();
            }
        }

        yaml = YamlConfiguration.loadConfiguration(file);
        // Cleared so that a reload does not keep players that are no longer in the file.
        dataMap.clear();

        // Each top-level key should be a player UUID. getKeys(false) returns only these keys, not
        // the nested paths under them.
        for (String key : yaml.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                PlayerPowerData data = new PlayerPowerData();

                // A missing power id is read back as null, and a missing number as 0.
                data.setPrimaryPowerId(yaml.getString(key + ".primary.power"));
                data.setPrimaryPowerLevel(yaml.getInt(key + ".primary.level", 0));
                data.setPrimaryPowerExp(yaml.getInt(key + ".primary.exp", 0));
                data.setSecondaryPowerId(yaml.getString(key + ".secondary.power"));
                data.setSecondaryPowerLevel(yaml.getInt(key + ".secondary.level", 0));

                data.setOverridePowerId(yaml.getString(key + ".override.power"));
                data.setOverridePowerLevel(yaml.getInt(key + ".override.level", 0));

                // Stored entries are written as "powerId:level:exp"
                List<String> storedRaw = yaml.getStringList(key + ".stored.list");
                for (String entry : storedRaw) {
                    // An entry such as "id:2:15" gives id, level 2 and exp 15. An entry that does
                    // not split into exactly three parts is skipped, which includes any id that
                    // contains a colon.
                    String[] parts = entry.split(":");
                    if (parts.length != 3) {
                        continue;
                    }

                    String powerId = parts[0];
                    int level;
                    int exp;
                    try {
                        level = Integer.parseInt(parts[1]);
                        exp = Integer.parseInt(parts[2]);
                    } catch (NumberFormatException ex) {
                        continue;
                    }

                    // Blank ids and levels of 0 or below drop the entry. A negative exp keeps the
                    // entry but is raised to 0.
                    if (powerId == null || powerId.isBlank() || level <= 0) {
                        continue;
                    }

                    data.getStoredPowers().add(new PlayerPowerData.StoredPowerEntry(powerId, level, Math.max(0, exp)));
                }
                // The stored index can point past the list once bad entries have been skipped, so
                // it is clamped straight after reading.
                data.setSelectedStoredIndex(yaml.getInt(key + ".stored.selected-index", 0));
                normalizeSelectedIndex(data);

                dataMap.put(uuid, data);
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Skipping invalid UUID in players.yml: " + key);
            }
        }
    }

    /**
     * Does nothing until load has set both file and yaml.
     */
    public void save() {
        if (yaml == null || file == null) {
            return;
        }

        // Removing every existing player key first means players dropped from dataMap are also
        // dropped from the file.
        for (String key : yaml.getKeys(false)) {
            yaml.set(key, null);
        }

        for (Map.Entry<UUID, PlayerPowerData> entry : dataMap.entrySet()) {
            String base = entry.getKey().toString();
            PlayerPowerData data = entry.getValue();
            // A null id removes that path from the configuration, and load reads it back as null.
            yaml.set(base + ".primary.power", data.getPrimaryPowerId());
            yaml.set(base + ".primary.level", data.getPrimaryPowerLevel());
            yaml.set(base + ".primary.exp", data.getPrimaryPowerExp());
            yaml.set(base + ".secondary.power", data.getSecondaryPowerId());
            yaml.set(base + ".secondary.level", data.getSecondaryPowerLevel());
            yaml.set(base + ".override.power", data.getOverridePowerId());
            yaml.set(base + ".override.level", data.getOverridePowerLevel());

            List<String> stored = new ArrayList<>();
            for (PlayerPowerData.StoredPowerEntry storedEntry : data.getStoredPowers()) {
                // Written in the same "id:level:exp" form that load parses.
                stored.add(storedEntry.powerId() + ":" + storedEntry.level() + ":" + storedEntry.exp());
            }
            yaml.set(base + ".stored.list", stored);
            yaml.set(base + ".stored.selected-index", data.getSelectedStoredIndex());
        }

        // A write failure is only logged; the in-memory data stays as it is.
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save players.yml");
            e.printStackTrace();
        }
    }

    /**
     * Inserts an empty record on first access. Getters built on this method therefore also create
     * entries, and the next save persists them.
     */
    public PlayerPowerData getOrCreate(UUID uuid) {
        return dataMap.computeIfAbsent(uuid, ignored -> new PlayerPowerData());
    }

    /**
     * Unlike getOrCreate, this never inserts a record.
     */
    public Optional<PlayerPowerData> getData(UUID uuid) {
        return Optional.ofNullable(dataMap.get(uuid));
    }

    /**
     * A new primary power always starts at 0 exp.
     */
    public void setPrimaryPower(UUID uuid, String powerId, int level) {
        PlayerPowerData data = getOrCreate(uuid);
        data.setPrimaryPowerId(powerId);
        data.setPrimaryPowerLevel(level);
        data.setPrimaryPowerExp(0);
        save();
    }

    /**
     * Changes the level only when a primary power exists; otherwise nothing is saved.
     */
    public void setPrimaryLevel(UUID uuid, int level) {
        PlayerPowerData data = getOrCreate(uuid);
        if (data.hasPrimaryPower()) {
            data.setPrimaryPowerLevel(level);
            save();
        }
    }

    public void clearPrimaryPower(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        data.setPrimaryPowerId(null);
        data.setPrimaryPowerLevel(0);
        data.setPrimaryPowerExp(0);

        // The record is dropped only when no secondary, override or stored powers remain.
        // Otherwise the emptied primary fields are kept.
        if (!data.hasSecondaryPower() && !data.hasOverridePower() && !data.hasStoredPowers()) {
            dataMap.remove(uuid);
        }
        save();
    }

    public void setSecondaryPower(UUID uuid, String powerId) {
        PlayerPowerData data = getOrCreate(uuid);
        data.setSecondaryPowerId(powerId);
        // A secondary power is always stored at level 1.
        data.setSecondaryPowerLevel(1);
        save();
    }

    public void clearSecondaryPower(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        data.setSecondaryPowerId(null);
        data.setSecondaryPowerLevel(0);

        if (!data.hasPrimaryPower() && !data.hasOverridePower() && !data.hasStoredPowers()) {
            dataMap.remove(uuid);
        }
        save();
    }

    /**
     * Looks the player up without creating a record, and always reports level 1 with false as the
     * third argument.
     */
    public Optional<ActivePower> resolveSecondaryPower(UUID uuid) {
        PlayerPowerData data = dataMap.get(uuid);
        if (data == null || !data.hasSecondaryPower()) {
            return Optional.empty();
        }
        return Optional.of(new ActivePower(data.getSecondaryPowerId(), 1, false));
    }

    public int getPrimaryExp(UUID uuid) {
        return getOrCreate(uuid).getPrimaryPowerExp();
    }

    public void setPrimaryExp(UUID uuid, int exp) {
        PlayerPowerData data = getOrCreate(uuid);
        // Negative values are clamped to 0.
        data.setPrimaryPowerExp(Math.max(0, exp));
        save();
    }

    public void addPrimaryExp(UUID uuid, int amount, int maxExp) {
        if (amount <= 0) {
            return;
        }

        PlayerPowerData data = getOrCreate(uuid);
        if (!data.hasPrimaryPower()) {
            return;
        }

        // With exp 90, amount 20 and maxExp 100, the result is 100. If exp is already above maxExp
        // (say 120), it is lowered to maxExp.
        int updated = Math.min(maxExp, data.getPrimaryPowerExp() + amount);
        data.setPrimaryPowerExp(updated);
        save();
    }

    public void setTemporaryOverride(UUID uuid, String powerId, int level) {
        PlayerPowerData data = getOrCreate(uuid);
        data.setOverridePowerId(powerId);
        data.setOverridePowerLevel(level);
        save();
    }

    public void clearTemporaryOverride(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        data.setOverridePowerId(null);
        data.setOverridePowerLevel(0);

        if (!data.hasPrimaryPower() && !data.hasSecondaryPower() && !data.hasStoredPowers()) {
            dataMap.remove(uuid);
        }
        save();
    }

    /**
     * The override wins over the primary power. Only the override case passes true as the third
     * argument. Stored and secondary powers are never returned here.
     */
    public Optional<ActivePower> resolveActivePower(UUID uuid) {
        PlayerPowerData data = dataMap.get(uuid);
        if (data == null) {
            return Optional.empty();
        }

        if (data.hasOverridePower()) {
            return Optional.of(new ActivePower(
                    data.getOverridePowerId(),
                    data.getOverridePowerLevel(),
                    true
            ));
        }

        if (data.hasPrimaryPower()) {
            return Optional.of(new ActivePower(
                    data.getPrimaryPowerId(),
                    data.getPrimaryPowerLevel(),
                    false
            ));
        }

        return Optional.empty();
    }

    public void addStoredPower(UUID uuid, String powerId, int level) {
        PlayerPowerData data = getOrCreate(uuid);
        // Appends without checking for duplicates, and new entries start at 0 exp. Normalizing
        // afterwards repairs a selection that was stale while the list was empty.
        data.getStoredPowers().add(new PlayerPowerData.StoredPowerEntry(powerId, level, 0));
        normalizeSelectedIndex(data);
        save();
    }

    public List<PlayerPowerData.StoredPowerEntry> getStoredPowers(UUID uuid) {
        // Returns a new list, so adding to or removing from it leaves the player's record
        // unchanged.
        return new ArrayList<>(getOrCreate(uuid).getStoredPowers());
    }

    public int getSelectedStoredIndex(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        normalizeSelectedIndex(data);
        return data.getSelectedStoredIndex();
    }

    /**
     * The requested index is clamped: 7 with three entries becomes 2, and -1 becomes 0.
     */
    public void setSelectedStoredIndex(UUID uuid, int index) {
        PlayerPowerData data = getOrCreate(uuid);
        data.setSelectedStoredIndex(index);
        normalizeSelectedIndex(data);
        save();
    }

    public Optional<PlayerPowerData.StoredPowerEntry> getSelectedStoredPower(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        normalizeSelectedIndex(data);
        if (data.getStoredPowers().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(data.getStoredPowers().get(data.getSelectedStoredIndex()));
    }

    public Optional<PlayerPowerData.StoredPowerEntry> removeSelectedStoredPower(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        normalizeSelectedIndex(data);
        if (data.getStoredPowers().isEmpty()) {
            return Optional.empty();
        }

        // Removing the last entry leaves the index one past the end. For example, removing index 2
        // of 3 entries leaves 2 entries, and normalizing moves the selection to 1.
        PlayerPowerData.StoredPowerEntry removed = data.getStoredPowers().remove(data.getSelectedStoredIndex());
        normalizeSelectedIndex(data);
        save();
        return Optional.of(removed);
    }

    /**
     * Empties the list but keeps the player's record in the map, even if nothing else remains.
     */
    public void clearStoredPowers(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        data.getStoredPowers().clear();
        data.setSelectedStoredIndex(0);
        save();
    }

    public int getSelectedStoredExp(UUID uuid) {
        // Returns 0 when the player has no stored powers.
        return getSelectedStoredPower(uuid).map(PlayerPowerData.StoredPowerEntry::exp).orElse(0);
    }

    public void addSelectedStoredExp(UUID uuid, int amount, int maxExp) {
        if (amount <= 0) {
            return;
        }

        PlayerPowerData data = getOrCreate(uuid);
        normalizeSelectedIndex(data);
        if (data.getStoredPowers().isEmpty()) {
            return;
        }

        int index = data.getSelectedStoredIndex();
        PlayerPowerData.StoredPowerEntry old = data.getStoredPowers().get(index);
        int updated = Math.min(maxExp, old.exp() + amount);
        // The entry is replaced in the list with the value withExp returns, not changed in place.
        // The same maxExp clamp as addPrimaryExp applies.
        data.getStoredPowers().set(index, old.withExp(updated));
        save();
    }

    public void upgradeSelectedStoredPower(UUID uuid) {
        PlayerPowerData data = getOrCreate(uuid);
        normalizeSelectedIndex(data);
        if (data.getStoredPowers().isEmpty()) {
            return;
        }

        int index = data.getSelectedStoredIndex();
        PlayerPowerData.StoredPowerEntry old = data.getStoredPowers().get(index);
        // Sets level 2 and resets exp to 0, whatever the current level.
        data.getStoredPowers().set(index, old.withLevelAndExp(2, 0));
        save();
    }

    /**
     * Leaves the index at 0 for an empty list and otherwise clamps it into the range 0 to size
     * minus 1. Every method that reads by index calls this first, so get and remove stay inside
     * the list.
     */
    private void normalizeSelectedIndex(PlayerPowerData data) {
        if (data.getStoredPowers().isEmpty()) {
            data.setSelectedStoredIndex(0);
            return;
        }

        if (data.getSelectedStoredIndex() < 0) {
            data.setSelectedStoredIndex(0);
        }

        int max = data.getStoredPowers().size() - 1;
        if (data.getSelectedStoredIndex() > max) {
            data.setSelectedStoredIndex(max);
        }
    }
}
