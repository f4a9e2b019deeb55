/*
 * Holds one player's power state: a primary power with level and experience, secondary and
 * override powers with levels, and a list of stored power entries with a selected index. Every
 * field starts empty or zero. Each has-check counts a power only when its id is non-blank and its
 * level is above zero. The class only stores values and enforces no link between them.
 */
package org.example.data;

import java.util.ArrayList;
import java.util.List;

public final class PlayerPowerData {
    private String primaryPowerId;
    private int primaryPowerLevel = 0;
    private int primaryPowerExp = 0;

    private String secondaryPowerId;
    private int secondaryPowerLevel = 0;

    private String overridePowerId;
    private int overridePowerLevel = 0;

    /**
     * The getter returns this live list itself, so callers add, remove and reorder stored entries
     * directly.
     */
    private final List<StoredPowerEntry> storedPowers = new ArrayList<>();
    /**
     * The setter clamps negatives to zero (-3 becomes 0) but never compares with the list size, so
     * callers must bounds-check before indexing.
     */
    private int selectedStoredIndex = 0;

    public String getPrimaryPowerId() {
        return primaryPowerId;
    }

    public void setPrimaryPowerId(String primaryPowerId) {
        this.primaryPowerId = primaryPowerId;
    }

    public int getPrimaryPowerLevel() {
        return primaryPowerLevel;
    }

    public void setPrimaryPowerLevel(int primaryPowerLevel) {
        this.primaryPowerLevel = primaryPowerLevel;
    }

    public int getPrimaryPowerExp() {
        return primaryPowerExp;
    }

    public void setPrimaryPowerExp(int primaryPowerExp) {
        this.primaryPowerExp = primaryPowerExp;
    }

    public String getSecondaryPowerId() {
        return secondaryPowerId;
    }

    public void setSecondaryPowerId(String secondaryPowerId) {
        this.secondaryPowerId = secondaryPowerId;
    }

    public int getSecondaryPowerLevel() {
        return secondaryPowerLevel;
    }

    public void setSecondaryPowerLevel(int secondaryPowerLevel) {
        this.secondaryPowerLevel = secondaryPowerLevel;
    }

    public String getOverridePowerId() {
        return overridePowerId;
    }

    public void setOverridePowerId(String overridePowerId) {
        this.overridePowerId = overridePowerId;
    }

    public int getOverridePowerLevel() {
        return overridePowerLevel;
    }

    public void setOverridePowerLevel(int overridePowerLevel) {
        this.overridePowerLevel = overridePowerLevel;
    }

    public List<StoredPowerEntry> getStoredPowers() {
        return storedPowers;
    }

    public int getSelectedStoredIndex() {
        return selectedStoredIndex;
    }

    public void setSelectedStoredIndex(int selectedStoredIndex) {
        this.selectedStoredIndex = Math.max(0, selectedStoredIndex);
    }

    /**
     * An id of "fire" at level 0 still counts as no primary power; secondary and override follow
     * the same rule.
     */
    public boolean hasPrimaryPower() {
        return primaryPowerId != null && !primaryPowerId.isBlank() && primaryPowerLevel > 0;
    }

    public boolean hasSecondaryPower() {
        return secondaryPowerId != null && !secondaryPowerId.isBlank() && secondaryPowerLevel > 0;
    }

    public boolean hasOverridePower() {
        return overridePowerId != null && !overridePowerId.isBlank() && overridePowerLevel > 0;
    }

    public boolean hasStoredPowers() {
        return !storedPowers.isEmpty();
    }

    /**
     * Immutable entry; each with method returns a changed copy, so callers must put the result
     * back into the list to keep the change.
     */
    public record StoredPowerEntry(String powerId, int level, int exp) {
        public StoredPowerEntry withLevel(int newLevel) {
            return new StoredPowerEntry(powerId, newLevel, exp);
        }

        public StoredPowerEntry withExp(int newExp) {
            return new StoredPowerEntry(powerId, level, newExp);
        }

        public StoredPowerEntry withLevelAndExp(int newLevel, int newExp) {
            return new StoredPowerEntry(powerId, newLevel, newExp);
        }
    }
}
