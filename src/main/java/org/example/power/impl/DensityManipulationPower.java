/*
 * Gives each player a dense or light mode, keeping per-player state in three UUID-keyed maps, with
 * no entry counting as dense. A sneaking arm swing flips the mode and reapplies that mode's potion
 * pair. At level 2 or higher, move events lift a sneaking light-mode player, or speed up a
 * sneaking dense-mode player's fall and prime a smash. The next move event that finds a primed
 * player on the ground sets off an area hit, scaled by the height fallen since priming. Removal
 * clears all three maps and all four effects.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class DensityManipulationPower implements PermanentPower {
    private final SerumPlugin plugin;

    private final Map<UUID, Boolean> denseMode = new HashMap<>();
    /**
     * True while a dense dive is charging; cleared when the smash fires or the mode changes.
     */
    private final Map<UUID, Boolean> smashPrimed = new HashMap<>();
    /**
     * Y at the first charged tick; putIfAbsent keeps it for the whole dive, so the fall is
     * measured from where charging began.
     */
    private final Map<UUID, Double> smashStartY = new HashMap<>();

    public DensityManipulationPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "density_manipulation";
    }

    @Override
    public String getDisplayName() {
        return "Density Manipulation";
    }

    @Override
    public void onGrant(Player player, int level) {
        // putIfAbsent keeps a mode already chosen, so a player who rejoins in light mode stays
        // light.
        denseMode.putIfAbsent(player.getUniqueId(), true);
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        denseMode.putIfAbsent(player.getUniqueId(), true);
        applyPassives(player, level);
    }

    @Override
    public void onRemove(Player player, int level) {
        UUID uuid = player.getUniqueId();
        denseMode.remove(uuid);
        smashPrimed.remove(uuid);
        smashStartY.remove(uuid);

        player.removePotionEffect(PotionEffectType.RESISTANCE);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.WEAKNESS);
    }

    @Override
    public void cleanup(Player player) {
        // The level argument is unused by onRemove, so 0 is passed.
        onRemove(player, 0);
    }

    @Override
    public void applyPassives(Player player, int level) {
        UUID uuid = player.getUniqueId();
        boolean isDense = denseMode.getOrDefault(uuid, true);

        // Clearing all four first means a mode switch never leaves the other pair active. The
        // 80-tick effects lapse unless this is called again.
        player.removePotionEffect(PotionEffectType.RESISTANCE);
        player.removePotionEffect(PotionEffectType.SLOWNESS);
        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.WEAKNESS);

        if (isDense) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 80, 0, false, false, true), true);
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 0, false, false, true), true);
        } else {
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 0, false, false, true), true);
            player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 80, 0, false, false, true), true);
        }
    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();
        if (!player.isSneaking())
            return;

        UUID uuid = player.getUniqueId();
        // Clearing smash state here stops a dive begun in dense mode from landing as a smash after
        // a switch to light.
        boolean next = !denseMode.getOrDefault(uuid, true);
        denseMode.put(uuid, next);
        smashPrimed.remove(uuid);
        smashStartY.remove(uuid);

        applyPassives(player, level);
        if (next) {
            player.sendMessage("§8[§dPower§8] §7Dense mode enabled.");
            player.getWorld().playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.8f, 1.5f);
        } else {
            player.sendMessage("§8[§dPower§8] §bLight mode enabled.");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ALLAY_AMBIENT_WITH_ITEM, 0.8f, 1.7f);
        }
    }

    @Override
    public void handleMove(PlayerMoveEvent event, int level) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        boolean isDense = denseMode.getOrDefault(uuid, true);

        if (level >= 2) {
            if (!isDense) {
                handleLevitation(player);
            } else {
                handleSmashCharge(player);
            }
        }

        // Runs at any level, so a primed player still lands the smash.
        if (player.isOnGround() && smashPrimed.getOrDefault(uuid, false)) {
            doSmash(player);
        }
    }

    private void handleLevitation(Player player) {
        if (!player.isSneaking())
            return;

        Vector vel = player.getVelocity();
        // While sneaking, each move event sets vertical speed to this fixed lift and keeps
        // horizontal speed. Resetting fall distance avoids fall damage after hovering.
        double lift = 0.32;

        player.setVelocity(new Vector(vel.getX(), lift, vel.getZ()));
        player.setFallDistance(0f);
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation().add(0, 0.1, 0), 3, 0.1, 0.05, 0.1, 0.01);
    }

    private void handleSmashCharge(Player player) {
        UUID uuid = player.getUniqueId();
        if (!player.isSneaking())
            return;
        if (player.isOnGround())
            return;

        Vector vel = player.getVelocity();
        // Charges only when already falling faster than 0.05. Each move event adds 0.18 downward,
        // capped at -3.8, and damps horizontal speed by 5%.
        if (vel.getY() < -0.05) {
            smashPrimed.put(uuid, true);
            smashStartY.putIfAbsent(uuid, player.getLocation().getY());
            player.setVelocity(new Vector(vel.getX() * 0.95, Math.max(vel.getY() - 0.18, -3.8), vel.getZ() * 0.95));
        }
    }

    private void doSmash(Player player) {
        UUID uuid = player.getUniqueId();
        // With no start height the fallback is the current Y, giving a distance of 0 and an early
        // return.
        double startY = smashStartY.getOrDefault(uuid, player.getLocation().getY());
        double fallDistance = Math.max(0, startY - player.getLocation().getY());

        smashPrimed.remove(uuid);
        smashStartY.remove(uuid);

        // Falls under 2.5 blocks only clear the smash state.
        if (fallDistance < 2.5)
            return;

        World world = player.getWorld();
        Location loc = player.getLocation().clone();

        // Damage grows logarithmically with the fall; radius and knockback are capped.
        double damage = 6.0 + 3.2 * Math.log1p(fallDistance);
        // For a 10-block fall: damage 6 + 3.2 × ln 11 ≈ 13.67, radius 2.65, knock 0.6 + 0.025 ×
        // √10 ≈ 0.68. The radius hits its 5.0 cap at about 62 blocks; knock hits 1.6 only at 1600.
        double radius = 2.2 + 0.045 * fallDistance;
        double knock = 0.6 + 0.025 * Math.sqrt(fallDistance);
        radius = Math.min(radius, 5.0);
        knock = Math.min(knock, 1.6);

        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.1f, 0.75f);
        world.playSound(loc, Sound.BLOCK_ANVIL_LAND, 1.0f, 0.65f);
        world.spawnParticle(Particle.EXPLOSION, loc, 6, 0.4, 0.1, 0.4, 0.0);
        world.spawnParticle(Particle.CLOUD, loc, 40, radius * 0.2, 0.15, radius * 0.2, 0.04);

        // The search box reaches 3 blocks up and down, and entities in its corners lie beyond the
        // radius, so their scale drops to the 0.3 floor.
        for (Entity entity : world.getNearbyEntities(loc, radius, 3, radius)) {
            if (entity.equals(player))
                continue;
            if (!(entity instanceof Damageable d))
                continue;

            double dist = entity.getLocation().distance(loc);
            // Linear falloff with a floor. At distance 1 in a 2.65 radius, scale ≈ 0.62, so a
            // 13.67 hit deals about 8.5.
            double scale = Math.max(0.3, 1.0 - (dist / radius));

            d.damage(damage * scale, player);

            Vector kb = entity.getLocation().toVector().subtract(loc.toVector());
            // Skips entities at the impact point, whose zero offset cannot be normalized.
            if (kb.lengthSquared() > 0.0001) {
                // Vertical knockback is a flat 0.3, unscaled, after the horizontal push is scaled.
                kb.normalize().multiply(knock * scale).setY(0.3);
                entity.setVelocity(entity.getVelocity().add(kb));
            }
        }

        player.setFallDistance(0f);
    }

    @Override
    public String getHudText(Player player, int level) {
        boolean dense = denseMode.getOrDefault(player.getUniqueId(), true);
        // Level 1 shows only the mode. Level 2 names the movement ability that mode enables.
        if (level < 2)
            return dense ? "Density Lv.1 | Dense" : "Density Lv.1 | Light";
        return dense ? "Density Lv.2 | Smash" : "Density Lv.2 | Levitate";
    }
}
