/*
 * At level 2 or higher, a swing made while sneaking sets off a punch 2.4 blocks in front of the
 * eyes. The punch is an explosion that breaks blocks, and it damages and throws back nearby
 * entities. An 8-second cooldown for each player, kept in a UUID-keyed map, gates it, and the HUD
 * text shows the time left. Below level 2 nothing in this class acts.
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
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;

public final class StrengthPower extends AbstractPotionPassivePower {
    private final SerumPlugin plugin;
    private final Map<UUID, Long> punchCooldowns = new HashMap<>();

    private static final long COOLDOWN_MS = 8000L;

    public StrengthPower(SerumPlugin plugin) {
        super("super_strength", "Super Strength", PotionEffectType.STRENGTH);
        this.plugin = plugin;
    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        if (level < 2) {
            return;
        }

        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }
        if (!tryUsePunch(player)) {
            return;
        }

        Vector dir = player.getEyeLocation().getDirection().normalize();
        // The direction is normalized and scaled to 2.4 in place, so the impact point sits 2.4
        // blocks out along the line of sight.
        Location impact = player.getEyeLocation().clone().add(dir.multiply(2.4D));
        doPunch(player, impact);
    }

    private boolean tryUsePunch(Player player) {
        long now = System.currentTimeMillis();
        // A missing entry counts as time 0, so the first punch goes ahead; the timestamp is stored
        // only when the punch is allowed.
        long last = punchCooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < COOLDOWN_MS) {
            return false;
        }

        punchCooldowns.put(player.getUniqueId(), now);
        return true;
    }

    private void doPunch(Player player, Location impact) {
        World world = impact.getWorld();
        if (world == null) {
            return;
        }

        world.spawnParticle(Particle.EXPLOSION, impact, 3, 0.25D, 0.25D, 0.25D, 0.0D);
        world.spawnParticle(Particle.CLOUD, impact, 30, 0.75D, 0.5D, 0.75D, 0.08D);
        world.spawnParticle(Particle.CRIT, impact, 20, 0.45D, 0.35D, 0.45D, 0.08D);
        world.playSound(impact, Sound.ENTITY_GENERIC_EXPLODE, 0.9f, 1.15f);
        // Power 1.5, no fire, breaks blocks, with the puncher set as the source.
        world.createExplosion(impact.getX(), impact.getY(), impact.getZ(), 1.5F, false, true, player);

        // Every damageable entity in the box other than the puncher takes 5 damage, and its
        // velocity is replaced, not added to, with a push away from the player of 1.2 sideways and
        // 0.45 up.
        for (Entity entity : world.getNearbyEntities(impact, 2.8D, 2.0D, 2.8D)) {
            if (entity.equals(player) || !(entity instanceof Damageable damageable)) {
                continue;
            }

            damageable.damage(5.0D, player);
            Vector knock = entity.getLocation().toVector().subtract(player.getLocation().toVector()).normalize().multiply(1.2D).setY(0.45D);
            entity.setVelocity(knock);
        }
    }

    @Override
    public String getHudText(Player player, int level) {
        if (level < 2) {
            return "Strength Lv.1";
        }

        // For example, 3200 ms after a punch, remain is 4800 and the text reads "Punch 4.8s"; once
        // 8 seconds have passed it reads "Punch Ready".
        long remain = Math.max(0L, COOLDOWN_MS - (System.currentTimeMillis() - punchCooldowns.getOrDefault(player.getUniqueId(), 0L)));
        double seconds = remain / 1000.0D;
        return remain > 0L ? "Strength Lv.2 | Punch " + String.format("%.1fs", seconds) : "Strength Lv.2 | Punch Ready";
    }
}
