/*
 * Keeps a size mode (small, normal or big) for each player in a map keyed by UUID, and turns that
 * mode into a value on the SCALE attribute plus a set of short potion effects. Grant and join
 * store NORMAL only if no mode is stored yet, then apply passives. cycleUp and cycleDown step
 * through the three modes, and setMode stores the result, reapplies passives and plays a sound.
 * The effects last 80 ticks, so applyPassives has to run again before they lapse. cleanup resets
 * the body but keeps the stored mode, so a later join restores it; onRemove also drops the mode.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class SizeManipulationPower implements PermanentPower {
    /**
     * Written to the base value of the SCALE attribute; 1.0 is the default size, so 0.28 and 2.0
     * shrink and enlarge the player.
     */
    private static final double SMALL_SCALE = 0.28D;
    private static final double NORMAL_SCALE = 1.0D;
    private static final double BIG_SCALE = 2.0D;

    private final SerumPlugin plugin;
    /**
     * Players missing from the map are read as NORMAL by every lookup in this class.
     */
    private final Map<UUID, SizeMode> modes = new HashMap<>();

    public SizeManipulationPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "size_manipulation";
    }

    @Override
    public String getDisplayName() {
        return "Size Manipulation";
    }

    @Override
    public void onGrant(Player player, int level) {
        // putIfAbsent keeps a mode that was already chosen, so granting again does not snap a
        // small or big player back to normal.
        modes.putIfAbsent(player.getUniqueId(), SizeMode.NORMAL);
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        modes.putIfAbsent(player.getUniqueId(), SizeMode.NORMAL);
        applyPassives(player, level);
    }

    @Override
    public void onRemove(Player player, int level) {
        modes.remove(player.getUniqueId());
        resetPlayer(player);
    }

    @Override
    public void cleanup(Player player) {
        // Only resets the body; the map entry stays, so onJoin's putIfAbsent brings the old mode
        // back.
        resetPlayer(player);
    }

    @Override
    public void applyPassives(Player player, int level) {
        SizeMode mode = modes.getOrDefault(player.getUniqueId(), SizeMode.NORMAL);
        // Removes every effect any mode adds before the current mode's set is applied; without
        // this, switching from BIG to SMALL would keep Strength, Slowness and Hunger until they
        // ran out.
        clearEffects(player);

        switch (mode) {
            case SMALL -> {
                setScale(player, SMALL_SCALE);
                // Each effect lasts 80 ticks and is not ambient, shows no particles and shows its
                // icon; the force flag replaces an existing effect of that type, and amplifier 1
                // means level II.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 1, false, false, true), true);
                player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 80, 1, false, false, true), true);
                player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 80, 0, false, false, true), true);
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 80, 0, false, false, true), true);
            }
            // NORMAL only restores the scale, because clearEffects has already removed every mode
            // effect.
            case NORMAL -> setScale(player, NORMAL_SCALE);
            case BIG -> {
                setScale(player, BIG_SCALE);
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 80, 0, false, false, true), true);
                player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 80, 0, false, false, true), true);
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 1, false, false, true), true);
                player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 80, 0, false, false, true), true);
                player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 80, 1, false, false, true), true);
            }
        }
    }

    public void cycleUp(Player player) {
        // Rotates SMALL to NORMAL, NORMAL to BIG and BIG to SMALL; cycleDown walks the same ring
        // backwards, so NORMAL goes to SMALL.
        SizeMode next = switch (getMode(player)) {
            case SMALL -> SizeMode.NORMAL;
            case NORMAL -> SizeMode.BIG;
            case BIG -> SizeMode.SMALL;
        };
        setMode(player, next);
    }

    public void cycleDown(Player player) {
        SizeMode next = switch (getMode(player)) {
            case SMALL -> SizeMode.BIG;
            case NORMAL -> SizeMode.SMALL;
            case BIG -> SizeMode.NORMAL;
        };
        setMode(player, next);
    }

    public void setMode(Player player, SizeMode mode) {
        modes.put(player.getUniqueId(), mode);
        // The level passed is 1, but applyPassives never reads its level, so the value changes
        // nothing.
        applyPassives(player, 1);

        switch (mode) {
            // SMALL and BIG play the same sound and differ only in pitch, 1.5 against 0.8.
            case SMALL -> player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.5f);
            case NORMAL -> player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.8f, 1.1f);
            case BIG -> player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 0.8f);
        }
    }

    public SizeMode getMode(Player player) {
        return modes.getOrDefault(player.getUniqueId(), SizeMode.NORMAL);
    }

    private void clearEffects(Player player) {
        player.removePotionEffect(PotionEffectType.RESISTANCE);
        player.removePotionEffect(PotionEffectType.STRENGTH);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.HUNGER);
        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.JUMP_BOOST);
        player.removePotionEffect(PotionEffectType.HASTE);
        player.removePotionEffect(PotionEffectType.WEAKNESS);
    }

    private void resetPlayer(Player player) {
        clearEffects(player);
        setScale(player, NORMAL_SCALE);
    }

    private void setScale(Player player, double scale) {
        // getAttribute may return null when the entity has no such attribute; the scale is then
        // left as it is.
        AttributeInstance attr = player.getAttribute(Attribute.SCALE);
        if (attr != null) {
            attr.setBaseValue(scale);
        }
    }

    @Override
    public String getHudText(Player player, int level) {
        // The level argument is ignored, so the text always reads Lv.1.
        return switch (getMode(player)) {
            case SMALL -> "Size Lv.1 | Small";
            case NORMAL -> "Size Lv.1 | Normal";
            case BIG -> "Size Lv.1 | Big";
        };
    }

    public enum SizeMode {
        SMALL,
        NORMAL,
        BIG
    }
}
