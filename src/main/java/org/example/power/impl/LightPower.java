/*
 * Gives a player a permanent light power: slow falling and haste each time applyPassives runs, a
 * bonus attack-speed modifier from level 2, a sneak plus hand-swap dash, and from level 2 a beam
 * fired by swinging while sneaking. Per-player state is kept in UUID-keyed cooldown maps and
 * active sets. Each ability handler checks the active set and then the cooldown before starting a
 * one-tick BukkitRunnable, and that runnable removes the id from the active set when it stops.
 * onRemove clears all of this state, and getHudText reads the same maps to build the action bar
 * text.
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
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class LightPower implements PermanentPower {

    /**
     * A fixed id lets removeAttackSpeedModifier find this exact modifier again, so applying the
     * passives more than once never stacks the bonus.
     */
    private static final UUID ATTACK_SPEED_MODIFIER_UUID =
            UUID.fromString("5f0cb0f2-2c9b-4e65-a7d3-9c0b4ac9d222");

    private static final long DASH_CD_MS = 6000L;
    private static final long BEAM_CD_MS = 12000L;

    /**
     * The beam task runs once per tick, so 60 runs at 20 ticks per second is three seconds.
     */
    private static final int MAX_TICKS = 60; // 3초

    /**
     * Range in blocks, used for both the registered beam and the particle trail.
     */
    private static final double RANGE = 15.0;

    private final SerumPlugin plugin;

    /**
     * Each map holds the epoch millis of a player's last start; the beam time is written only when
     * the beam stops.
     */
    private final Map<UUID, Long> dashCooldowns = new HashMap<UUID, Long>();
    private final Map<UUID, Long> beamCooldowns = new HashMap<UUID, Long>();

    /**
     * These sets stop a second dash or beam from starting while that player's task is still
     * running.
     */
    private final Set<UUID> activeBeam = new HashSet<UUID>();
    private final Set<UUID> activeDash = new HashSet<UUID>();

    public LightPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() { return "light"; }

    @Override
    public String getDisplayName() { return "Light"; }

    @Override
    public void onGrant(Player player, int level) { applyPassives(player, level); }

    @Override
    public void onJoin(Player player, int level) { applyPassives(player, level); }

    @Override
    public void applyPassives(Player player, int level) {
        // Each effect lasts 100 ticks, about five seconds, and only runs again when applyPassives
        // is called again; the final true forces it to replace an existing effect.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 100, 0, false, false, true), true);
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 100, 0, false, false, true), true);

        // The modifier is removed first, so a player who drops below level 2 loses the bonus.
        removeAttackSpeedModifier(player);
        if (level >= 2) applyAttackSpeedModifier(player);
    }

    @Override
    public void onRemove(Player player, int level) {
        UUID id = player.getUniqueId();

        dashCooldowns.remove(id);
        beamCooldowns.remove(id);
        activeBeam.remove(id);
        activeDash.remove(id);
        BeamClashRegistry.unregister(id);

        player.removePotionEffect(PotionEffectType.SLOW_FALLING);
        player.removePotionEffect(PotionEffectType.HASTE);

        removeAttackSpeedModifier(player);
    }

    @Override
    public void cleanup(Player player) {
        // Cleanup reuses onRemove; the level argument is not read there.
        onRemove(player, 0);
    }

    // =========================
    // F 대쉬
    // =========================
    @Override
    public void handleSwap(PlayerSwapHandItemsEvent event, int level) {
        Player p = event.getPlayer();
        // A swap without sneaking returns before the cancel, so the normal hand swap still
        // happens.
        if (!p.isSneaking()) return;

        // The event is cancelled before the cooldown checks, so a sneak swap never moves items,
        // even when the dash is blocked.
        event.setCancelled(true);

        UUID id = p.getUniqueId();
        if (activeDash.contains(id)) return;

        long now = System.currentTimeMillis();
        // A missing entry counts as time 0, so the first dash always passes; a dash at 10000 ms
        // followed by a try at 15000 ms gives 5000 < 6000 and is refused.
        if (now - dashCooldowns.getOrDefault(id, 0L) < DASH_CD_MS) return;

        dashCooldowns.put(id, now);
        dash(p);
    }

    private void dash(final Player p) {
        final UUID id = p.getUniqueId();
        activeDash.add(id);

        Vector dir = p.getEyeLocation().getDirection().normalize();
        p.setVelocity(dir.multiply(2.6));
        // Resetting fall distance clears the fall distance built up before the dash.
        p.setFallDistance(0);

        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1.6f);

        // The task starts right away and runs every tick; it stops after its fourth run, so
        // contacts are checked for four ticks.
        new BukkitRunnable() {
            int t = 0;
            final Set<UUID> hit = new HashSet<UUID>();

            @Override
            public void run() {
                if (!p.isOnline()) { stop(); return; }
                t++;

                Location base = p.getLocation().clone().add(0, 1, 0);
                p.getWorld().spawnParticle(Particle.END_ROD, base, 6, 0.2, 0.4, 0.2, 0.02);
                p.getWorld().spawnParticle(Particle.DUST, base, 4, 0.2, 0.4, 0.2, 0.0,
                        new Particle.DustOptions(Color.fromRGB(255, 240, 150), 1.0f));

                // each entity is hit at most once per dash
                for (Entity e : p.getNearbyEntities(1.0, 1.0, 1.0)) {
                    if (e instanceof Damageable) {
                        Damageable d = (Damageable) e;
                        // The caster is excluded before hit.add, so the player never enters the
                        // set; a repeat entity makes add return false.
                        if (e != p && hit.add(e.getUniqueId())) {
                            d.damage(8.0, p);
                            e.setFireTicks(80);
                        }
                    }
                }

                if (t >= 4) stop();
            }

            void stop() {
                activeDash.remove(id);
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    // =========================
    // Shift+좌클릭 빔
    // =========================
    @Override
    public void handleAnimation(PlayerAnimationEvent e, int level) {
        // Level 1 players have no beam.
        if (level < 2) return;

        Player p = e.getPlayer();
        if (!p.isSneaking()) return;

        UUID id = p.getUniqueId();
        if (activeBeam.contains(id)) return;

        long now = System.currentTimeMillis();
        // A running beam is blocked by activeBeam; the cooldown only counts once the beam ends.
        if (now - beamCooldowns.getOrDefault(id, 0L) < BEAM_CD_MS) return;

        startBeam(p);
    }

    private void startBeam(final Player p) {
        final UUID id = p.getUniqueId();
        activeBeam.add(id);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // Letting go of sneak ends the beam early, and stop still starts the cooldown.
                if (!p.isOnline() || !p.isSneaking()) { stop(); return; }

                ticks++;

                Location start = p.getEyeLocation();
                Vector dir = start.getDirection().normalize();
                // The beam is registered again each tick with the current eye position and aim, so
                // clash checks use where the player is looking now.
                BeamClashRegistry.register(id, BeamClashRegistry.BeamType.LIGHT, start, dir, RANGE);
                BeamClashRegistry.ClashResult clash = BeamClashRegistry.findClash(id, BeamClashRegistry.BeamType.LIGHT, start, dir, RANGE);
                // With no clash the full 15 blocks are drawn; with one, drawing stops at the clash
                // point.
                double renderTo = clash != null ? start.distance(clash.location()) : RANGE;

                // Points are drawn every 0.3 blocks, about 50 of them across the full range.
                for (double d = 0; d < renderTo; d += 0.3) {
                    Location point = start.clone().add(dir.clone().multiply(d));

                    p.getWorld().spawnParticle(Particle.END_ROD, point, 1, 0, 0, 0, 0);
                    p.getWorld().spawnParticle(Particle.DUST, point, 1, 0, 0, 0, 0.0,
                            new Particle.DustOptions(Color.fromRGB(255, 255, 200), 0.9f));

                    // The search boxes are 0.8 wide and the points are 0.3 apart, so the boxes
                    // overlap and one entity can match several points in the same tick; there is
                    // no hit set here.
                    for (Entity e : p.getWorld().getNearbyEntities(point, 0.4, 0.4, 0.4)) {
                        if (e instanceof Damageable) {
                            Damageable damageable = (Damageable) e;
                            // While the beam is clashing, it deals no damage at all.
                            if (e != p && clash == null) {
                                damageable.damage(3.0, p);
                                e.setFireTicks(80);
                            }
                        }
                    }
                }
                // The clash effect is shown once per tick, after the trail has been drawn.
                if (clash != null) BeamClashRegistry.spawnClashEffect(clash);

                if (ticks >= MAX_TICKS) stop();
            }

            // cooldown starts when the beam ends
            void stop() {
                beamCooldowns.put(id, System.currentTimeMillis());
                BeamClashRegistry.unregister(id);
                activeBeam.remove(id);
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void applyAttackSpeedModifier(Player p) {
        AttributeInstance attr = p.getAttribute(Attribute.ATTACK_SPEED);
        if (attr == null) return;
        // Any old copy is removed before adding, so only one instance of this modifier exists at a
        // time.
        removeAttackSpeedModifier(p);
        // Adds 0.75 to the player's attack speed.
        attr.addModifier(new AttributeModifier(
                ATTACK_SPEED_MODIFIER_UUID,
                "light_speed",
                0.75,
                AttributeModifier.Operation.ADD_NUMBER
        ));
    }

    private void removeAttackSpeedModifier(Player p) {
        AttributeInstance attr = p.getAttribute(Attribute.ATTACK_SPEED);
        if (attr == null) return;
        // The loop runs over a copy, so removeModifier does not change the collection being
        // iterated.
        for (AttributeModifier m : new HashSet<AttributeModifier>(attr.getModifiers())) {
            if (m.getUniqueId().equals(ATTACK_SPEED_MODIFIER_UUID)) attr.removeModifier(m);
        }
    }

    // Action Bar 문구
    @Override
    public String getHudText(Player p, int level) {
        // Remaining cooldown is clamped at zero; a dash made 2000 ms ago leaves 4000 ms and shows
        // "Dash 4.0s".
        long dash = Math.max(0, DASH_CD_MS - (System.currentTimeMillis() - dashCooldowns.getOrDefault(p.getUniqueId(), 0L)));
        if (level < 2) return "Light Lv.1 | " + (dash > 0 ? "Dash " + String.format("%.1fs", dash / 1000.0) : "Dash Ready");

        long beam = Math.max(0, BEAM_CD_MS - (System.currentTimeMillis() - beamCooldowns.getOrDefault(p.getUniqueId(), 0L)));
        String dashText = dash > 0 ? "Dash " + String.format("%.1fs", dash / 1000.0) : "Dash Ready";
        // While the beam is active, "Beam Firing" is shown in place of a countdown, because the
        // beam cooldown is only set when the beam stops.
        String beamText = activeBeam.contains(p.getUniqueId()) ? "Beam Firing"
                : (beam > 0 ? "Beam " + String.format("%.1fs", beam / 1000.0) : "Beam Ready");

        return "Light Lv.2 | " + dashText + " | " + beamText;
    }
}
