/*
 * Keeps a Regeneration effect on the holder and, at level 2 or above, turns a sneaking arm swing
 * into a blood slash with a seven-second cooldown. The slash costs the caster 2 health and sweeps
 * a band about 2.7 blocks wide from 1 to 6 blocks ahead. It damages each entity in that band once,
 * then heals the caster by the total damage measured, capped at max health.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class RegenerationPower implements PermanentPower {
    private final SerumPlugin plugin;
    private final Map<UUID, Long> slashCooldowns = new HashMap<>();
    /**
     * The cooldown starts when the slash is cast, because tryUseSlash stamps it before the slash
     * runs.
     */
    private static final long SLASH_CD_MS = 7000;

    public RegenerationPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    public String getId() {
        return "regeneration";
    }

    public String getDisplayName() {
        return "Regeneration";
    }

    public void onGrant(Player player, int level) {
        applyPassives(player, level);
    }

    public void onJoin(Player player, int level) {
        applyPassives(player, level);
    }

    public void applyPassives(Player player, int level) {
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 0, false, false, true), true);
    }

    public void onRemove(Player player, int level) {
        this.slashCooldowns.remove(player.getUniqueId());
        player.removePotionEffect(PotionEffectType.REGENERATION);
    }

    public void cleanup(Player player) {
        this.onRemove(player, 0);
    }

    public void handleAnimation(PlayerAnimationEvent event, int level) {
        if (level >= 2) {
            Player player = event.getPlayer();
            if (player.isSneaking()) {
                if (this.tryUseSlash(player)) {
                    this.doBloodSlash(player);
                }
            }
        }
    }

    private boolean tryUseSlash(Player player) {
        long now = System.currentTimeMillis();
        // A missing entry reads as time 0, so the first slash is always allowed.
        long last = this.slashCooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < SLASH_CD_MS) {
            return false;
        } else {
            this.slashCooldowns.put(player.getUniqueId(), now);
            return true;
        }
    }

    private void doBloodSlash(Player player) {
        World world = player.getWorld();
        Location eye = player.getEyeLocation().clone();
        Vector forward = eye.getDirection().normalize();
        // Horizontal perpendicular to the aim, used to spread the slash sideways.
        Vector side = new Vector(-forward.getZ(), 0.0D, forward.getX());
        // Looking straight up or down leaves forward with almost no x or z, so this vector would
        // be near zero; the fixed x axis replaces it.
        if (side.lengthSquared() < 1.0E-4D) {
            side = new Vector(1, 0, 0);
        }

        side.normalize();
        double selfCost = 2.0D;
        // The cost is taken before any hit is checked, so it is paid even when the slash hits
        // nothing.
        player.damage(selfCost);
        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.9F, 0.75F);
        world.playSound(player.getLocation(), Sound.BLOCK_SCULK_CATALYST_BLOOM, 0.7F, 0.9F);
        // Shared across all steps, so an entity inside several overlapping boxes is damaged only
        // once per slash.
        Set<UUID> hit = new HashSet<>();
        double totalDamageDealt = 0.0D;

        // There are 21 steps from 1 to 6 blocks ahead. Each draws about ten dust points across the
        // width and checks a 2.7 by 1.7 by 2.7 box around its center.
        for(double d = 1.0D; d <= 6.0D; d += 0.25D) {
            Location center = eye.clone().add(forward.clone().multiply(d));

            for(double w = -1.35D; w <= 1.35D; w += 0.3D) {
                Location point = center.clone().add(side.clone().multiply(w));
                world.spawnParticle(Particle.DUST, point, 1, 0.01D, 0.01D, 0.01D, 0.0D, new Particle.DustOptions(Color.fromRGB(170, 0, 0), 1.1F));
            }

            for(Entity entity : world.getNearbyEntities(center, 1.35D, 0.85D, 1.35D)) {
                if (!entity.equals(player) && entity instanceof Damageable damageable) {
                    if (hit.add(entity.getUniqueId())) {
                        double dmg = 6.5D;
                        double before = this.getHealthSafe(damageable);
                        damageable.damage(dmg, player);
                        double after = this.getHealthSafe(damageable);
                        // Measures the health actually lost. For example, 20 before and 16 after
                        // gives 4 even though 6.5 was requested, and a target on 3 health that
                        // dies gives 3.
                        double dealt = Math.max(0.0D, before - after);
                        // Fall back to the nominal damage when no health change was measured
                        if (dealt <= 0.0D) {
                            dealt = dmg;
                        }

                        totalDamageDealt += dealt;
                        Vector knock = forward.clone().multiply(0.38D).setY(0.08D);
                        entity.setVelocity(entity.getVelocity().add(knock));
                        world.spawnParticle(Particle.DAMAGE_INDICATOR, entity.getLocation().clone().add(0.0D, 1.0D, 0.0D), 6, 0.12D, 0.12D, 0.12D, 0.02D);
                    }
                }
            }
        }

        if (totalDamageDealt > 0.0D) {
            AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
            double maxHealth = attr != null ? attr.getValue() : 20.0D;
            // Heals by the measured total, capped at max health; with a max of 20, health 12 and
            // 10 dealt, the result is 20, not 22. The max falls back to 20 if the attribute is
            // missing.
            player.setHealth(Math.min(maxHealth, player.getHealth() + totalDamageDealt));
            world.spawnParticle(Particle.HEART, player.getLocation().clone().add(0.0D, 1.0D, 0.0D), 3, 0.25D, 0.25D, 0.25D, 0.01D);
            world.playSound(player.getLocation(), Sound.ENTITY_GENERIC_DRINK, 0.55F, 0.85F);
        }

    }

    private double getHealthSafe(Damageable damageable) {
        try {
            // A failed read returns 0 both before and after the hit, so the difference is zero and
            // the nominal damage is counted instead.
            return damageable.getHealth();
        } catch (Exception ignored) {
            return 0.0D;
        }
    }

    public String getHudText(Player player, int level) {
        if (level < 2) {
            return "Regen Lv.1";
        } else {
            // Same clamped countdown as the cooldown check; 2,500 ms after a slash it shows 4.5s.
            long remain = Math.max(0L, SLASH_CD_MS - (System.currentTimeMillis() - this.slashCooldowns.getOrDefault(player.getUniqueId(), 0L)));
            return remain > 0L ? "Regen Lv.2 | Slash " + String.format("%.1fs", remain / 1000.0D) : "Regen Lv.2 | Slash Ready";
        }
    }
}
