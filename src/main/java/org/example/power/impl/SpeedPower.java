/*
 * Builds up sprint speed in stages. At level 2 or higher, each move event in which the player is
 * sprinting adds one to a per-player counter, and the counter maps to stage 2, 3 or 4 at 25, 55
 * and 90 counted events. A change of stage reapplies passives: Speed amplifier, walk speed, Haste
 * and an attack-speed modifier. Entering stage 4 sets off a single knockback burst. From stage 2
 * water under and ahead of the player becomes frosted ice that reverts on a timer, stage 3 adds a
 * particle trail and stage 4 rams nearby entities. Stopping drops the player back to stage 1, and
 * onRemove and cleanup clear all three per-player maps and restore the default walk speed.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;

public final class SpeedPower extends AbstractPotionPassivePower {
    /**
     * This fixed id marks the attack-speed modifier that this power adds, and removal matches on
     * it alone.
     */
    private static final UUID ATTACK_SPEED_MODIFIER_UUID =
            UUID.fromString("77c0ff19-fc6e-4d2a-9e6d-27c8f8b8d111");

    private final SerumPlugin plugin;
    /**
     * Counts consecutive sprinting move events, not game ticks.
     */
    private final Map<UUID, Integer> sprintTicks = new HashMap<>();
    /**
     * Stage 1 to 4 for each player; a missing entry is read as 1.
     */
    private final Map<UUID, Integer> currentStage = new HashMap<>();
    /**
     * Wall-clock time in milliseconds of the last ram hit for each player.
     */
    private final Map<UUID, Long> ramHitCooldowns = new HashMap<>();

    public SpeedPower(SerumPlugin plugin) {
        super("speed", "Super Speed", PotionEffectType.SPEED);
        this.plugin = plugin;
    }

    @Override
    public void applyPassives(Player player, int level) {
        // The modifier and Haste are stripped first, so the level-1 path ends without them and the
        // level-2 path adds one fresh copy of each.
        removeAttackSpeedModifier(player);
        player.removePotionEffect(PotionEffectType.HASTE);

        if (level < 2) {
            applyPotion(player, 0);
            player.setWalkSpeed(0.20f);
            return;
        }

        int stage = currentStage.getOrDefault(player.getUniqueId(), 1);
        // Stage 1 gives amplifier 0 (Speed I) and stage 4 gives amplifier 3 (Speed IV).
        int amplifier = Math.max(0, stage - 1);
        applyPotion(player, amplifier);
        // Adds 0.018 for each stage above 1, capped at 0.28: stage 2 gives 0.218 and stage 4 gives
        // 0.20 + 3 × 0.018 = 0.254.
        player.setWalkSpeed(Math.min(0.20f + ((stage - 1) * 0.018f), 0.28f));
        // Haste lasts 80 ticks and the Speed potion 60 ticks, so both lapse unless passives are
        // applied again.
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 80, 0, false, false, true), true);
        applyAttackSpeedModifier(player);
    }

    @Override
    public void handleMove(PlayerMoveEvent event, int level) {
        if (level < 2) {
            return;
        }
        if (event.getTo() == null) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // A squared distance above 0.00001 (about 0.003 blocks) means the player really moved, so
        // turning the head while standing still with sprint held counts as not sprinting.
        boolean moved = event.getFrom().distanceSquared(event.getTo()) > 0.00001D;
        boolean sprinting = player.isSprinting() && moved;
        if (!sprinting) {
            resetSpeed(player);
            return;
        }

        // For example, the 25th sprinting event in a row gives stage 2 and the 90th gives stage 4.
        int ticks = sprintTicks.getOrDefault(uuid, 0) + 1;
        sprintTicks.put(uuid, ticks);

        int newStage = getStageFromTicks(ticks);
        int oldStage = currentStage.getOrDefault(uuid, 1);

        // Passives are reapplied only when the stage changes, not on every event.
        if (newStage != oldStage) {
            currentStage.put(uuid, newStage);
            applyPassives(player, level);

            // The boom fires when the stage first becomes 4; it can fire again only after a reset
            // to stage 1 and a new climb.
            if (newStage == 4 && oldStage < 4) {
                doSonicBoom(player);
            }
        }

        int stage = currentStage.getOrDefault(uuid, 1);
        if (stage >= 2) {
            adaptWaterWalking(player, stage);
        }
        if (stage >= 3) {
            spawnLightningTrail(player, stage);
        }
        if (stage >= 4) {
            doRamDamage(player);
        }
    }

    private void doRamDamage(Player player) {
        // A 350 ms gate for each player; the timestamp is stored only when an entity is actually
        // hit, so a miss does not start the cooldown.
        long now = System.currentTimeMillis();
        long last = ramHitCooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < 350L) {
            return;
        }

        World world = player.getWorld();
        Location loc = player.getLocation();
        // The box reaches 0.9 blocks sideways and 1.0 block up and down around the player's feet;
        // because of the return, at most one entity is hit per call.
        for (Entity entity : world.getNearbyEntities(loc, 0.9D, 1.0D, 0.9D)) {
            if (entity.equals(player) || !(entity instanceof Damageable damageable)) {
                continue;
            }

            ramHitCooldowns.put(player.getUniqueId(), now);
            damageable.damage(4.0D, player);

            // Points from the player to the target, is scaled to length 0.55 and then has its
            // vertical part set to 0.12, and is added to the target's current velocity; the length
            // check avoids normalizing a near-zero vector when both stand on the same spot.
            Vector knock = entity.getLocation().toVector().subtract(player.getLocation().toVector());
            if (knock.lengthSquared() > 0.0001D) {
                knock.normalize().multiply(0.55D).setY(0.12D);
                entity.setVelocity(entity.getVelocity().add(knock));
            }

            world.playSound(entity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.8f, 1.6f);
            world.spawnParticle(Particle.CRIT, entity.getLocation().clone().add(0.0D, 1.0D, 0.0D), 8, 0.18D, 0.18D, 0.18D, 0.05D);
            return;
        }
    }

    private void resetSpeed(Player player) {
        UUID uuid = player.getUniqueId();
        // The counter is always zeroed, but passives are reapplied only when leaving a higher
        // stage, so a player standing still does not reapply them on every event.
        sprintTicks.put(uuid, 0);

        int oldStage = currentStage.getOrDefault(uuid, 1);
        if (oldStage != 1) {
            currentStage.put(uuid, 1);
            // Passes 2 instead of the caller's level; applyPassives only tells below 2 from 2 or
            // more, and handleMove reaches this point only at level 2 or higher.
            applyPassives(player, 2);
        }
    }

    private int getStageFromTicks(int ticks) {
        if (ticks >= 90) {
            return 4;
        }
        if (ticks >= 55) {
            return 3;
        }
        if (ticks >= 25) {
            return 2;
        }
        return 1;
    }

    private void applyPotion(Player player, int amplifier) {
        // Speed lasts 60 ticks, so it holds only while passives keep being reapplied.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, amplifier, false, false, true), true);
    }

    private void applyAttackSpeedModifier(Player player) {
        AttributeInstance attr = player.getAttribute(Attribute.ATTACK_SPEED);
        if (attr == null) {
            return;
        }

        // Removing the old copy first leaves exactly one +0.75 modifier with this id on the
        // attribute.
        removeAttackSpeedModifier(player);
        attr.addModifier(
                new AttributeModifier(
                        ATTACK_SPEED_MODIFIER_UUID,
                        "serum_speed_power_attack_speed",
                        0.75D,
                        AttributeModifier.Operation.ADD_NUMBER
                )
        );
    }

    private void removeAttackSpeedModifier(Player player) {
        AttributeInstance attr = player.getAttribute(Attribute.ATTACK_SPEED);
        if (attr == null) {
            return;
        }

        // Loops over a copy, so removing modifiers does not change the collection being iterated.
        for (AttributeModifier mod : new HashSet<>(attr.getModifiers())) {
            if (ATTACK_SPEED_MODIFIER_UUID.equals(mod.getUniqueId())) {
                attr.removeModifier(mod);
            }
        }
    }

    private void adaptWaterWalking(Player player, int stage) {
        // This is the horizontal facing; when the player looks straight up or down it is near
        // zero, and then nothing is frozen and fall distance is not cleared.
        Vector dir = player.getLocation().getDirection().setY(0);
        if (dir.lengthSquared() < 0.0001D) {
            return;
        }
        dir.normalize();

        // Freezes the block under the feet and two diagonal offsets of ±0.3, so both edges of the
        // player's footprint have support.
        freezeSupport(player.getLocation().getBlock().getRelative(0, -1, 0), stage);
        freezeSupport(player.getLocation().clone().add(0.3D, 0.0D, 0.3D).getBlock().getRelative(0, -1, 0), stage);
        freezeSupport(player.getLocation().clone().add(-0.3D, 0.0D, -0.3D).getBlock().getRelative(0, -1, 0), stage);

        // Sets how many blocks ahead are frozen: 3 at stage 2, 4 at stage 3 and 5 at stage 4.
        int ahead = switch (stage) {
            case 2 -> 3;
            case 3 -> 4;
            default -> 5;
        };

        for (int step = 1; step <= ahead; step++) {
            Block block = player.getLocation()
                    .clone()
                    .add(dir.clone().multiply(step))
                    .getBlock()
                    .getRelative(0, -1, 0);
            freezeSupport(block, stage);
        }

        // Clears the fall distance built up so far, so landing after the run deals no damage from
        // it.
        player.setFallDistance(0.0f);
    }

    private void freezeSupport(Block center, int stage) {
        // At stage 4 each support point widens to a 3x3 area and melts after 24 ticks rather than
        // 20.
        int sideRadius = stage >= 4 ? 1 : 0;
        long meltDelay = stage >= 4 ? 24L : 20L;

        for (int x = -sideRadius; x <= sideRadius; x++) {
            for (int z = -sideRadius; z <= sideRadius; z++) {
                Block block = center.getRelative(x, 0, z);
                // Only blocks of type WATER are changed; every other block is left alone.
                if (block.getType() != Material.WATER) {
                    continue;
                }

                block.setType(Material.FROSTED_ICE);
                // Each converted block schedules its own revert, and the check skips any block
                // that is no longer frosted ice when the task runs.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (block.getType() == Material.FROSTED_ICE) {
                        block.setType(Material.WATER);
                    }
                }, meltDelay);
            }
        }
    }

    private void spawnLightningTrail(Player player, int stage) {
        World world = player.getWorld();
        Location base = player.getLocation().clone().add(0.0D, 0.1D, 0.0D);

        double height = 1.8D;
        // Draws 2 bolts, or 3 at stage 4, each made of 8 points rising from 0.1 to 1.9 blocks
        // above the feet. The phase comes from the current time, so the pattern shifts from call
        // to call, and bolts are offset 2.2 radians apart.
        double radius = stage >= 4 ? 0.7D : 0.5D;

        for (int bolt = 0; bolt < (stage >= 4 ? 3 : 2); bolt++) {
            double angle = (System.currentTimeMillis() / 70.0D) + (bolt * 2.2D);
            Location previous = null;
            for (int i = 0; i <= 7; i++) {
                double progress = i / 7.0D;
                double y = progress * height;
                double wobble = Math.sin((progress * 8.0D) + angle) * radius;
                double side = Math.cos((progress * 7.0D) + angle) * radius * 0.55D;

                Location point = base.clone().add(wobble, y, side);
                world.spawnParticle(Particle.ELECTRIC_SPARK, point, 3, 0.015D, 0.015D, 0.015D, 0.002D);
                world.spawnParticle(Particle.END_ROD, point, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                if (previous != null) {
                    Vector between = point.toVector().subtract(previous.toVector());
                    // Adds three sparks per gap along the line between consecutive points; the
                    // third one lands on the current point.
                    int segments = 3;
                    for (int s = 1; s <= segments; s++) {
                        Location mid = previous.clone().add(between.clone().multiply((double) s / segments));
                        world.spawnParticle(Particle.ELECTRIC_SPARK, mid, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    }
                }
                previous = point;
            }
        }

        if (stage >= 4) {
            world.spawnParticle(Particle.CRIT, base.clone().add(0.0D, 1.0D, 0.0D), 6, 0.22D, 0.55D, 0.22D, 0.05D);
        }
    }

    private void doSonicBoom(Player player) {
        World world = player.getWorld();
        Location loc = player.getLocation().clone().add(0.0D, 1.0D, 0.0D);

        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.2f, 1.1f);
        world.playSound(loc, Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 1.0f, 1.4f);
        world.spawnParticle(Particle.CLOUD, loc, 55, 1.5D, 0.35D, 1.5D, 0.08D);
        world.spawnParticle(Particle.EXPLOSION, loc, 6, 0.55D, 0.25D, 0.55D, 0.0D);
        world.spawnParticle(Particle.ELECTRIC_SPARK, loc, 80, 1.6D, 0.7D, 1.6D, 0.12D);

        // Pushes every entity other than the player inside a 4.5 by 3.0 by 4.5 box, damageable or
        // not, with a horizontal push of 1.35 and a lift of 0.48; the burst deals no damage.
        for (Entity entity : world.getNearbyEntities(player.getLocation(), 4.5D, 3.0D, 4.5D)) {
            if (entity.equals(player)) {
                continue;
            }

            Vector knock = entity.getLocation().toVector().subtract(player.getLocation().toVector());
            if (knock.lengthSquared() > 0.0001D) {
                knock.normalize().multiply(1.35D).setY(0.48D);
                entity.setVelocity(entity.getVelocity().add(knock));
            }
        }
    }

    @Override
    public void onRemove(Player player, int level) {
        UUID uuid = player.getUniqueId();
        sprintTicks.remove(uuid);
        currentStage.remove(uuid);
        ramHitCooldowns.remove(uuid);

        player.removePotionEffect(PotionEffectType.SPEED);
        player.removePotionEffect(PotionEffectType.HASTE);
        removeAttackSpeedModifier(player);
        player.setWalkSpeed(0.2f);
    }

    @Override
    public void cleanup(Player player) {
        // Delegates to onRemove, so cleanup also wipes the stored stage, counter and cooldown.
        onRemove(player, 0);
    }

    @Override
    public String getHudText(Player player, int level) {
        int stage = currentStage.getOrDefault(player.getUniqueId(), 1);
        if (level < 2) {
            return "Speed Lv.1";
        }
        // At level 2 or higher the text shows the stored stage, for example "Speed Lv.2 | Speed
        // 3".
        return "Speed Lv.2 | Speed " + stage;
    }
}
