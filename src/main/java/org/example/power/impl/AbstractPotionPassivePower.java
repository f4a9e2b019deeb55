/*
 * Keeps one potion effect on a player for as long as they hold the power. Granting and joining
 * both go through applyPassives, which applies a 100-tick effect whose strength follows the power
 * level.
 */
package org.example.power.impl;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.power.PermanentPower;

public abstract class AbstractPotionPassivePower implements PermanentPower {

    private final String id;
    private final String displayName;
    private final PotionEffectType effectType;

    protected AbstractPotionPassivePower(String id, String displayName, PotionEffectType effectType) {
        this.id = id;
        this.displayName = displayName;
        this.effectType = effectType;
    }

    @Override public String getId() { return id; }
    @Override public String getDisplayName() { return displayName; }

    @Override
    public void onGrant(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void applyPassives(Player player, int level) {
        // Level 1 gives amplifier 0 (effect tier I), and level 3 gives amplifier 2. A level of 0
        // or below is clamped to 0.
        int amplifier = Math.max(0, level - 1);
        // The 100-tick duration means the effect lapses unless applyPassives is called again.
        // Ambient is off, particles are hidden and the icon is shown.
        PotionEffect effect = new PotionEffect(effectType, 100, amplifier, false, false, true);
        player.addPotionEffect(effect, true);
    }
}
