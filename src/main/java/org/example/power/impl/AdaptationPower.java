/*
 * Tracks per-player resistance that grows with repeated exposure: each damage cause, and at level
 * 2 each negative potion type, builds a stored fraction, while level 2 movement builds XP that
 * grants Speed and Jump Boost. Damage handling scales the incoming hit by the fraction built
 * before it, then raises that fraction. Every handler writes a progress label into a per-player
 * map that getHudText reads back. Removal clears the player's entries from all three maps and
 * strips both movement effects.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.power.PermanentPower;

public final class AdaptationPower implements PermanentPower{

    /**
     * Inner keys are prefixed "damage:" or "potion:" so a cause and an effect type never share an
     * entry; values run from 0 up to the level's cap.
     */
    private final Map<UUID, Map<String, Double>> adaptations = new HashMap<>();
    private final Map<UUID, Integer> movementXp = new HashMap<>();
    /**
     * Holds only the newest label, so the HUD shows whichever handler ran last for that player.
     */
    private final Map<UUID, String> latestHudProgress = new HashMap<>();

    @Override
    public String getId() {
        return "adaptation";
    }

    @Override
    public String getDisplayName(){
        return "Adaptation";
    }

    @Override
    public void onGrant(Player player, int level) {
        //Intentionally left blank
    }

    @Override
    public void onJoin(Player player, int level) {
        //Adaptation has no passive join effects
    }

    @Override
    public void applyPassives(Player player, int level) {
        //Movement speed/jump adaptation is event-driven
    }

    @Override
    public void onRemove(Player player, int level) {
        adaptations.remove(player.getUniqueId());
        movementXp.remove(player.getUniqueId());
        latestHudProgress.remove(player.getUniqueId());

        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.JUMP_BOOST);
    }

    @Override
    public void cleanup(Player player) {
        // Level 0 is passed because onRemove does not read its level.
        onRemove(player, 0);
    }

    public void handleDamage(Player player, EntityDamageEvent event, int level) {
        String key = "damage:" + event.getCause().name();

        String display = readableDamage(event.getCause());
        double max = level >= 2 ? 0.50 : 0.25;
        double gain = level >= 2 ? 0.035 : 0.020;

        double current = getAdaptation(player, key);

        // The reduction uses the value from before this hit's gain, so the first hit of a cause
        // lands in full. At level 1 with fall damage, the second fall is scaled by 0.98, and the
        // stored value reaches the 0.25 cap on the 13th fall, so falls from the 14th on take 75%.
        if (current > 0) {
            event.setDamage(event.getDamage() * (1.0 - current));
        }

        double next = Math.min(max, current + gain);
        setAdaptation(player, key, next);

        showProgress(player, display, next, max);
    }

    /**
     * Below level 2 nothing is recorded and false is returned; otherwise true comes back once the
     * same type has been seen five times, since 0.20 gains reach the 1.00 cap.
     */
    public boolean handleNegativePotion(Player player, PotionEffectType type, int level) {
        if (level < 2) {
            return false;
        }

        String key = "potion:" + type.getKey().getKey();
        String display = readablePotion(type);

        double max = 1.00;
        double gain = 0.20;

        double current = getAdaptation(player, key);
        double next = Math.min(max, current + gain);

        setAdaptation(player, key, next);
        showProgress(player, display, next, max);

        return next >= 1.0;
    }

    public void handleMovement(Player player, int level, boolean jumped){
        if(level < 2){
            return;
        }

        int xp = movementXp.getOrDefault(player.getUniqueId(), 0);

        if(jumped){
            xp += 3;
        } else{
            xp += 1;
        }

        // Jumps add 3 XP and other moves 1; the cap of 260 is also the top threshold.
        xp = Math.min(xp, 260);
        movementXp.put(player.getUniqueId(), xp);

        if(xp >= 80){
            // Each call reapplies a 120-tick effect without particles, so the buff lasts only
            // while movement keeps arriving.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 120, 0, false, false, true), true);
        }

        if(xp >= 160){
            player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 120, 0, false, false, true), true);
        }

        if(xp >= 260){
            // Amplifier 1 overrides the amplifier-0 Jump Boost added just above.
            player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 120, 1, false, false, true), true);
        }

        // For example 130 XP gives "Movement 50%", replacing any damage or potion label.
        double percent = Math.min(100.0, (xp / 260.0) * 100.0);
        latestHudProgress.put(player.getUniqueId(), "Movement " + String.format("%.0f", percent) + "%");
    }

    private double getAdaptation(Player player, String key) {
        // computeIfAbsent creates the inner map even on a read.
        return adaptations.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                .getOrDefault(key, 0.0);
    }

    private void setAdaptation(Player player, String key, double value) {
        adaptations.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                .put(key, value);
    }

    private void showProgress(Player player, String label, double value, double max) {
        double percent = Math.min(100.0, (value / max) * 100.0);

        latestHudProgress.put(
                player.getUniqueId(),
                label + " " + String.format("%.0f", percent) + "%"
        );
    }

    private String readableDamage(EntityDamageEvent.DamageCause cause) {
        return switch (cause) {
            case ENTITY_ATTACK, ENTITY_SWEEP_ATTACK -> "Melee Damage";
            case PROJECTILE -> "Projectile Damage";
            case FALL -> "Fall Damage";
            case FIRE, FIRE_TICK, LAVA, HOT_FLOOR -> "Fire/Lava Damage";
            case ENTITY_EXPLOSION, BLOCK_EXPLOSION -> "Explosion Damage";
            case DROWNING -> "Water Breathing";
            case MAGIC -> "Magic Damage";
            case POISON -> "Poison Damage";
            case WITHER -> "Wither Damage";
            case STARVATION -> "Starvation";
            case SUFFOCATION -> "Suffocation";
            // Unlisted causes fall back to the enum name lowercased with spaces, such as
            // "contact".
            default -> cause.name().replace("_", " ").toLowerCase();
        };
    }

    private String readablePotion(PotionEffectType type) {
        return type.getKey().getKey()
                .replace("_", " ");
    }

    @Override
    public String getHudText(Player player, int level){
        String latest = latestHudProgress.getOrDefault(player.getUniqueId(), "No Adaptation Yet");

        int xp = movementXp.getOrDefault(player.getUniqueId(), 0);

        if(level < 2){
            return "Adaptation Lv.1 | " + latest;
        }

        String movement;

        if(xp >= 260){
            movement = "Speed I + Jump II";
        } else if(xp >= 160){
            movement = "Speed I + Jump I";
        } else if(xp >= 80){
            movement = "Speed I";
        } else {
            // Reached only below 80 XP, so the figure stays under 31%.
            int percent = (int) Math.min(100, (xp / 260.0) * 100);
            movement = "Movement " + percent + "%";
        }

        return "Adaptation Lv.2 | " + latest + " | " + movement;
    }


}
