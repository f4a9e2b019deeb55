/*
 * Lets a player copy one nearby mob at a time, gaining that mob's passive effects and, for some
 * mobs, an active ability triggered by swinging while sneaking. startMimicProcess checks the
 * target once a second for five seconds, then setMimicInstant records the mob in the mimics map
 * and applies its passives. handleAnimation later reads that map, enforces a six-second cooldown
 * and dispatches through useAbility to one of the projectile, teleport, beam or explosion helpers.
 * All four per-player collections are keyed by UUID and are cleared together by onRemove.
 * resetTemporaryPassives keeps only the effects of the currently stored mimic, so it has to run
 * after the mimics map has been updated.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.LlamaSpit;
import org.bukkit.entity.Player;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class MobMimicryPower implements PermanentPower {

    /**
     * Minimum gap in milliseconds between ability uses; handleAnimation and getHudText compare it
     * against differences of System.currentTimeMillis values.
     */
    private static final long ABILITY_CD_MS = 6000L;
    /**
     * Maximum player-to-target distance in blocks while mimicking; the timer compares it squared
     * (100) against distanceSquared, so no square root is taken.
     */
    private static final double MIMIC_RANGE = 10.0;
    /**
     * Number of one-second timer runs the target has to stay valid before the mimic is granted.
     */
    private static final int MIMIC_SECONDS = 5;

    private final SerumPlugin plugin;

    /**
     * Current mimic per player; no entry means the player is not mimicking anything.
     */
    private final Map<UUID, MimicType> mimics = new HashMap<>();
    /**
     * Time of the last ability use; a missing entry counts as 0, so the first use always passes
     * the cooldown check.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Whether the evoker second life has been spent; the entry is removed whenever a new mimic is
     * set, which makes the next evoker mimic start unspent.
     */
    private final Map<UUID, Boolean> evokerSecondLifeUsed = new HashMap<>();
    /**
     * Players with a mimic timer running; it blocks a second concurrent timer, and removing an
     * entry here (as onRemove does) makes the running timer fail on its next run.
     */
    private final Set<UUID> mimickingNow = new HashSet<>();

    public MobMimicryPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "mob_mimicry";
    }

    @Override
    public String getDisplayName() {
        return "Mob Mimicry";
    }

    @Override
    public void onGrant(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        applyPassives(player, level);
    }

    /**
     * Resets first, so effects left by a previous mimic type are stripped before the current
     * type's effects are added; with no mimic, only the reset happens.
     */
    @Override
    public void applyPassives(Player player, int level) {
        MimicType mimic = getMimic(player);
        resetTemporaryPassives(player);

        if (mimic == null) {
            return;
        }

        switch (mimic) {
            // Effects last 120 ticks (six seconds) at amplifier 0, without particles but with an
            // icon, and the true second argument forces replacement of an existing effect of the
            // same type.
            case CHICKEN -> player.addPotionEffect(new PotionEffect(
                    PotionEffectType.SLOW_FALLING,
                    120,
                    0,
                    false,
                    false,
                    true
            ), true);
            case BLAZE, MAGMA_CUBE -> player.addPotionEffect(new PotionEffect(
                    PotionEffectType.FIRE_RESISTANCE,
                    120,
                    0,
                    false,
                    false,
                    true
            ), true);
            // Bat lowers max health to 12 and grants flight; current health is clamped because it
            // can exceed the new maximum, e.g. 20 becomes 12.
            case BAT -> {
                player.setAllowFlight(true);
                setMaxHealth(player, 12.0);

                if (player.getHealth() > 12.0) {
                    player.setHealth(12.0);
                }
            }
            // Clears the player's own mining fatigue and gives every other player within 8 blocks
            // on each axis mining fatigue for 80 ticks.
            case ELDER_GUARDIAN -> {
                player.removePotionEffect(PotionEffectType.MINING_FATIGUE);

                for (Entity entity : player.getNearbyEntities(8, 8, 8)) {
                    if (entity instanceof Player target && !target.equals(player)) {
                        target.addPotionEffect(new PotionEffect(
                                PotionEffectType.MINING_FATIGUE,
                                80,
                                0,
                                false,
                                true,
                                true
                        ), true);
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * The mimic entry is removed before resetTemporaryPassives runs, so getMimic returns null
     * there and every temporary effect, the flight grant and the lowered max health are all
     * undone.
     */
    @Override
    public void onRemove(Player player, int level) {
        cooldowns.remove(player.getUniqueId());
        mimics.remove(player.getUniqueId());
        evokerSecondLifeUsed.remove(player.getUniqueId());
        mimickingNow.remove(player.getUniqueId());
        resetTemporaryPassives(player);
        resetMaxHealth(player);
    }

    @Override
    public void cleanup(Player player) {
        onRemove(player, 0);
    }

    @Override
    public void handleSwap(PlayerSwapHandItemsEvent event, int level) {
    }

    /**
     * Acts only for a sneaking player whose mimic has an active ability. The cooldown is stamped
     * before the ability runs. Example: a use at 10000 ms blocks a swing at 15000 (gap 5000 <
     * 6000), and one at 16000 goes through.
     */
    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();

        if (!player.isSneaking()) {
            return;
        }

        MimicType mimic = getMimic(player);
        if (mimic == null) {
            return;
        }

        if (!mimic.hasActiveAbility()) {
            return;
        }

        UUID id = player.getUniqueId();
        long now = System.currentTimeMillis();

        long last = cooldowns.getOrDefault(id, 0L);
        if (now - last < ABILITY_CD_MS) {
            return;
        }

        cooldowns.put(id, now);
        useAbility(player, mimic);
    }

    /**
     * Entry point for starting a mimic; it ignores a null or self target, reports mob types that
     * fromEntityType cannot map, and refuses to start while another timer is active for the same
     * player.
     */
    public void startMimicProcess(Player player, Entity target) {
        if (target == null || target.equals(player)) {
            return;
        }

        MimicType mimic = MimicType.fromEntityType(target.getType());

        if (mimic == null) {
            player.sendMessage("§d[ProjectS] §cYou cannot mimic that mob yet.");
            return;
        }

        UUID playerId = player.getUniqueId();

        if (mimickingNow.contains(playerId)) {
            player.sendMessage("§d[ProjectS] §cYou are already trying to mimic something.");
            return;
        }

        mimickingNow.add(playerId);

        // Cloned so the drift check compares against the target's position at the start rather
        // than a location that moves with it.
        Location startTargetLocation = target.getLocation().clone();

        player.sendMessage("§d[ProjectS] §eMimicking §f" + mimic.displayName + "§e... stay within 10 blocks for 5 seconds.");
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_RESONATE, 1.0f, 1.2f);

        // The timer first runs 20 ticks after scheduling and then every 20 ticks, so the fifth
        // successful run, about five seconds in, calls finish; any failed check calls fail, which
        // clears the flag and cancels.
        new BukkitRunnable() {
            int seconds = 0;

            @Override
            public void run() {
                if (!player.isOnline() || target.isDead() || !mimickingNow.contains(playerId)) {
                    fail();
                    return;
                }

                // The world comparison comes before the distance test because Bukkit's
                // distanceSquared throws when the two locations are in different worlds.
                if (!player.getWorld().equals(target.getWorld())) {
                    fail();
                    return;
                }

                // Squared comparison: a player 9 blocks away gives 81 and passes, while 11 blocks
                // gives 121 and fails.
                if (player.getLocation().distanceSquared(target.getLocation()) > MIMIC_RANGE * MIMIC_RANGE) {
                    fail();
                    return;
                }

                // Target wandered too far from where the mimic started
                if (target.getLocation().distanceSquared(startTargetLocation) > 32.0 * 32.0) {
                    fail();
                    return;
                }

                // Counted only after every check passed, so a run that fails never advances
                // progress.
                seconds++;

                player.spawnParticle(
                        Particle.WITCH,
                        player.getLocation().clone().add(0, 1, 0),
                        12,
                        0.35,
                        0.45,
                        0.35,
                        0.02
                );

                player.sendActionBar(net.kyori.adventure.text.Component.text(
                        "§dMimicking §f" + mimic.displayName + " §7(" + seconds + "/" + MIMIC_SECONDS + ")"
                ));

                if (seconds >= MIMIC_SECONDS) {
                    finish();
                }
            }

            // The in-progress flag is dropped before the mimic is applied, so the player can start
            // a new mimic right after this one finishes.
            private void finish() {
                mimickingNow.remove(playerId);
                setMimicInstant(player, mimic);
                cancel();
            }

            private void fail() {
                mimickingNow.remove(playerId);
                player.sendMessage("§d[ProjectS] §cMimic cancelled.");
                cancel();
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Replaces the stored mimic, gives a fresh evoker second life, reapplies passives and plays
     * the confirmation effects. Leaving BAT restores max health to 20 before the new type's
     * passives are applied.
     */
    private void setMimicInstant(Player player, MimicType mimic) {
        MimicType old = mimics.get(player.getUniqueId());

        if (old == MimicType.BAT && mimic != MimicType.BAT) {
            resetMaxHealth(player);
        }

        mimics.put(player.getUniqueId(), mimic);
        evokerSecondLifeUsed.remove(player.getUniqueId());

        resetTemporaryPassives(player);
        applyPassives(player, 1);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 1.3f);
        player.spawnParticle(Particle.WITCH, player.getLocation().clone().add(0, 1, 0), 35, 0.5, 0.6, 0.5, 0.05);

        player.sendMessage("§d[ProjectS] §aYou are now mimicking: §e" + mimic.displayName);
    }

    public MimicType getMimic(Player player) {
        return mimics.get(player.getUniqueId());
    }

    /**
     * Compares the stored mimic by identity, so passing null returns true for a player who is not
     * mimicking anything.
     */
    public boolean isMimicking(Player player, MimicType type) {
        return getMimic(player) == type;
    }

    /**
     * Returns true at most once per evoker mimic and marks it as spent; it returns false for any
     * other mimic or once the life has been used, until setMimicInstant clears the flag.
     */
    public boolean consumeEvokerSecondLife(Player player) {
        if (!isMimicking(player, MimicType.EVOKER)) {
            return false;
        }

        UUID id = player.getUniqueId();

        if (evokerSecondLifeUsed.getOrDefault(id, false)) {
            return false;
        }

        evokerSecondLifeUsed.put(id, true);
        return true;
    }

    /**
     * Covers every type whose active flag is true; passive-only types fall through to the empty
     * default, although handleAnimation already filters them out.
     */
    private void useAbility(Player player, MimicType mimic) {
        switch (mimic) {
            case CREEPER -> creeperExplode(player);
            case ENDERMAN -> endermanTeleport(player);
            case LLAMA -> shootLlamaSpit(player);
            case ENDER_DRAGON -> shootDragonBreath(player);
            case WITHER -> shootWitherSkull(player);
            case BLAZE -> shootBlazeFire(player);
            case GHAST -> shootGhastFireball(player);
            case BREEZE -> shootBreezeBall(player);
            case WARDEN -> shootSonicBlast(player);
            case SHULKER -> shootShulkerBullet(player);
            default -> {
            }
        }
    }

    /**
     * Explosion of power 3 with no fire and no block damage, attributed to the player, followed by
     * 4 self-damage with the player as the source.
     */
    private void creeperExplode(Player player) {
        World world = player.getWorld();

        world.spawnParticle(Particle.EXPLOSION, player.getLocation(), 1, 0, 0, 0, 0);
        world.playSound(player.getLocation(), Sound.ENTITY_CREEPER_PRIMED, 1.2f, 0.8f);
        world.createExplosion(player.getLocation(), 3.0f, false, false, player);

        player.damage(4.0, player);
    }

    /**
     * Walks 1 to 10 blocks along the look direction and keeps the last step where both the feet
     * block and the block above are non-solid, stopping at the first blocked step. Example: a wall
     * at step 4 lands the player 3 blocks ahead; a block at step 1 teleports the player in place.
     */
    private void endermanTeleport(Player player) {
        Location start = player.getLocation();
        Vector dir = player.getEyeLocation().getDirection().normalize();
        Location destination = start.clone();

        for (double d = 1.0; d <= 10.0; d += 1.0) {
            Location check = start.clone().add(dir.clone().multiply(d));
            Location feet = check.clone();
            Location head = check.clone().add(0, 1, 0);

            if (feet.getBlock().getType().isSolid() || head.getBlock().getType().isSolid()) {
                break;
            }

            destination = feet;
        }

        player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().clone().add(0, 1, 0), 45, 0.4, 0.6, 0.4, 0.15);
        player.teleport(destination);
        player.getWorld().spawnParticle(Particle.PORTAL, destination.clone().add(0, 1, 0), 45, 0.4, 0.6, 0.4, 0.15);
        player.getWorld().playSound(destination, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.1f);
    }

    /**
     * Each projectile helper launches from the player and scales the unit look vector to its own
     * speed, here 1.6 blocks per tick.
     */
    private void shootLlamaSpit(Player player) {
        LlamaSpit spit = player.launchProjectile(LlamaSpit.class);
        spit.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(1.6));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_LLAMA_SPIT, 1.0f, 1.0f);
    }

    private void shootDragonBreath(Player player) {
        DragonFireball fireball = player.launchProjectile(DragonFireball.class);
        fireball.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(1.2));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.0f, 1.2f);
    }

    /**
     * A charged wither skull is the blue variant of the projectile.
     */
    private void shootWitherSkull(Player player) {
        WitherSkull skull = player.launchProjectile(WitherSkull.class);
        skull.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(1.3));
        skull.setCharged(true);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.0f, 1.0f);
    }

    private void shootBlazeFire(Player player) {
        SmallFireball fireball = player.launchProjectile(SmallFireball.class);
        fireball.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(1.4));
        fireball.setIsIncendiary(true);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.0f);
    }

    /**
     * Yield sets the explosion strength to 2.5, and incendiary makes it start fires.
     */
    private void shootGhastFireball(Player player) {
        Fireball fireball = player.launchProjectile(Fireball.class);
        fireball.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(1.1));
        fireball.setYield(2.5f);
        fireball.setIsIncendiary(true);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GHAST_SHOOT, 1.0f, 1.0f);
    }

    /**
     * A snowball showing a wind charge item stands in for the breeze projectile; a per-tick task
     * then pushes entities near it away horizontally at 1.2 with a fixed upward 0.45, repeating
     * every tick the entity stays within 1.2 blocks.
     */
    private void shootBreezeBall(Player player) {
        Snowball ball = player.launchProjectile(Snowball.class);
        ball.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(1.6));
        ball.setItem(new ItemStack(Material.WIND_CHARGE));

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_SHOOT, 1.0f, 1.0f);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // Post-increment means the task runs while ticks is 0 through 60 (61 runs) and
                // cancels on the next run, or earlier if the ball is gone.
                if (ball.isDead() || ticks++ > 60) {
                    cancel();
                    return;
                }

                ball.getWorld().spawnParticle(Particle.GUST, ball.getLocation(), 2, 0.05, 0.05, 0.05, 0.01);

                for (Entity entity : ball.getWorld().getNearbyEntities(ball.getLocation(), 1.2, 1.2, 1.2)) {
                    if (entity.equals(player) || entity.equals(ball)) {
                        continue;
                    }

                    Vector knock = entity.getLocation().toVector()
                            .subtract(ball.getLocation().toVector())
                            .normalize()
                            .multiply(1.2)
                            .setY(0.45);

                    entity.setVelocity(entity.getVelocity().add(knock));
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Hitscan beam sampled every 0.35 blocks from 0.5 to 18 blocks out (about 50 samples). The
     * first living entity within 0.7 blocks of a sample takes 10 damage and a push, and the beam
     * ends there or at the first solid block.
     */
    private void shootSonicBlast(Player player) {
        World world = player.getWorld();
        Location start = player.getEyeLocation();
        Vector dir = start.getDirection().normalize();

        world.playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.2f, 1.0f);

        for (double d = 0.5; d <= 18.0; d += 0.35) {
            Location point = start.clone().add(dir.clone().multiply(d));
            world.spawnParticle(Particle.SONIC_BOOM, point, 1, 0, 0, 0, 0);

            for (Entity entity : world.getNearbyEntities(point, 0.7, 0.7, 0.7)) {
                if (entity.equals(player)) {
                    continue;
                }

                if (entity instanceof LivingEntity living) {
                    living.damage(10.0, player);

                    // setY replaces the vertical part of the look direction with 0.25, so the push
                    // always lifts the target slightly regardless of aim pitch.
                    Vector knock = dir.clone().setY(0.25);
                    living.setVelocity(living.getVelocity().add(knock));
                    return;
                }
            }

            if (point.getBlock().getType().isSolid()) {
                return;
            }
        }
    }

    /**
     * Spawned 0.8 blocks in front of the eyes rather than launched; setShooter afterwards
     * attributes the bullet to the player.
     */
    private void shootShulkerBullet(Player player) {
        ShulkerBullet bullet = player.getWorld().spawn(
                player.getEyeLocation().clone().add(player.getEyeLocation().getDirection().multiply(0.8)),
                ShulkerBullet.class
        );

        bullet.setShooter(player);
        bullet.setVelocity(player.getEyeLocation().getDirection().normalize().multiply(0.8));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_SHULKER_SHOOT, 1.0f, 1.2f);
    }

    /**
     * Removes each temporary effect unless the stored mimic owns it. Flight is revoked only
     * outside creative and spectator, so those modes keep their own flight, and every non-bat
     * state restores max health.
     */
    private void resetTemporaryPassives(Player player) {
        MimicType mimic = getMimic(player);

        if (mimic != MimicType.CHICKEN) {
            player.removePotionEffect(PotionEffectType.SLOW_FALLING);
        }

        if (mimic != MimicType.BLAZE && mimic != MimicType.MAGMA_CUBE) {
            player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
        }

        if (mimic != MimicType.ELDER_GUARDIAN) {
            player.removePotionEffect(PotionEffectType.MINING_FATIGUE);
        }

        if (mimic != MimicType.BAT) {
            if (player.getGameMode() != org.bukkit.GameMode.CREATIVE
                    && player.getGameMode() != org.bukkit.GameMode.SPECTATOR) {
                player.setAllowFlight(false);
                player.setFlying(false);
            }

            resetMaxHealth(player);
        }
    }

    /**
     * Changes only the base value, and does nothing if the player has no max-health attribute.
     */
    private void setMaxHealth(Player player, double health) {
        org.bukkit.attribute.AttributeInstance attr =
                player.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);

        if (attr == null) {
            return;
        }

        attr.setBaseValue(health);
    }

    /**
     * Restores a base of 20 and clamps current health that is above it.
     */
    private void resetMaxHealth(Player player) {
        org.bukkit.attribute.AttributeInstance attr =
                player.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);

        if (attr == null) {
            return;
        }

        attr.setBaseValue(20.0);

        if (player.getHealth() > 20.0) {
            player.setHealth(20.0);
        }
    }

    /**
     * Cooldown remainder is clamped at zero. Example: a use 2500 ms ago leaves 3500 ms and shows
     * "Ability 3.5s"; a player who has never used the ability has a stored time of 0, so the
     * result is "Ability Ready".
     */
    @Override
    public String getHudText(Player player, int level) {
        MimicType mimic = getMimic(player);

        if (mimic == null) {
            return "Mob Mimicry | No Mimic";
        }

        if (!mimic.hasActiveAbility()) {
            return "Mob Mimicry | " + mimic.displayName;
        }

        long remain = Math.max(
                0L,
                ABILITY_CD_MS - (System.currentTimeMillis() - cooldowns.getOrDefault(player.getUniqueId(), 0L))
        );

        String cd = remain > 0
                ? " | Ability " + String.format("%.1fs", remain / 1000.0)
                : " | Ability Ready";

        return "Mob Mimicry | " + mimic.displayName + cd;
    }

    /**
     * Each constant carries the name shown in messages and the HUD, and whether it has an active
     * ability that handleAnimation can trigger.
     */
    public enum MimicType {
        CREEPER("Creeper", true),
        ENDERMAN("Enderman", true),
        CAVE_SPIDER("Cave Spider", false),
        WITHER_SKELETON("Wither Skeleton", false),
        LLAMA("Llama", true),
        CHICKEN("Chicken", false),
        COW("Cow", false),
        ENDER_DRAGON("Dragon", true),
        WITHER("Wither", true),
        EVOKER("Evoker", false),
        BLAZE("Blaze", true),
        GHAST("Ghast", true),
        BAT("Bat", false),
        BREEZE("Breeze", true),
        ELDER_GUARDIAN("Elder Guardian", false),
        MAGMA_CUBE("Magma Cube", false),
        SLIME("Slime", false),
        ZOMBIE("Zombie", false),
        SKELETON("Skeleton", false),
        WARDEN("Warden", true),
        SHULKER("Shulker", true),
        PIGLIN("Piglin", false);

        private final String displayName;
        private final boolean activeAbility;

        MimicType(String displayName, boolean activeAbility) {
            this.displayName = displayName;
            this.activeAbility = activeAbility;
        }

        public boolean hasActiveAbility() {
            return activeAbility;
        }

        /**
         * Maps several related entity types onto one mimic, e.g. husks and drowned count as
         * ZOMBIE; it returns null for unsupported types, which startMimicProcess reports to the
         * player.
         */
        public static MimicType fromEntityType(EntityType type) {
            return switch (type) {
                case CREEPER -> CREEPER;
                case ENDERMAN -> ENDERMAN;
                case CAVE_SPIDER -> CAVE_SPIDER;
                case WITHER_SKELETON -> WITHER_SKELETON;
                case LLAMA, TRADER_LLAMA -> LLAMA;
                case CHICKEN -> CHICKEN;
                case COW, MOOSHROOM -> COW;
                case ENDER_DRAGON -> ENDER_DRAGON;
                case WITHER -> WITHER;
                case EVOKER -> EVOKER;
                case BLAZE -> BLAZE;
                case GHAST -> GHAST;
                case BAT -> BAT;
                case BREEZE -> BREEZE;
                case ELDER_GUARDIAN -> ELDER_GUARDIAN;
                case MAGMA_CUBE -> MAGMA_CUBE;
                case SLIME -> SLIME;
                case ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN -> ZOMBIE;
                case SKELETON, STRAY, BOGGED -> SKELETON;
                case WARDEN -> WARDEN;
                case SHULKER -> SHULKER;
                case PIGLIN, PIGLIN_BRUTE -> PIGLIN;
                default -> null;
            };
        }
    }
}
