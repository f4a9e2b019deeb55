/*
 * Gives a player a necromancy power: killing non-player mobs stores souls, and sneaking while
 * swinging spends one soul to summon an armoured undead minion that follows and fights for them.
 * Per-player state lives in three maps keyed by player UUID: soul counts, the time of the last
 * summon, and the set of minion UUIDs each player owns. Minions are also tagged with entity
 * metadata naming their owner, so ownership can be read from the entity alone. The periodic
 * passive and join hooks calm nearby undead and pull minions back toward their owner. Attack hooks
 * redirect minions at whoever the owner fights.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class NecromancyPower implements PermanentPower {
    /**
     * Metadata key whose value is the owner's UUID as a string, read back by getOwner.
     */
    private static final String OWNER_KEY = "necromancy_owner";
    /**
     * Metadata key whose presence alone marks an entity as a summoned minion.
     */
    private static final String MINION_KEY = "necromancy_minion";

    /**
     * Minimum gap between summon attempts, in milliseconds.
     */
    private static final long SUMMON_CD_MS = 1_000L;

    private final SerumPlugin plugin;
    /**
     * Soul count per player, from zero up to the level's cap in getMaxSouls.
     */
    private final Map<UUID, Integer> souls = new HashMap<>();
    /**
     * Time of each player's last summon attempt, in epoch milliseconds.
     */
    private final Map<UUID, Long> summonCooldown = new HashMap<>();
    /**
     * Minion UUIDs per owner; entries are pruned on death or when tickFollow finds them invalid.
     */
    private final Map<UUID, Set<UUID>> ownedMinions = new HashMap<>();

    public NecromancyPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "necromancy";
    }

    @Override
    public String getDisplayName() {
        return "Necromancy";
    }

    @Override
    public void onGrant(Player player, int level) {
        // putIfAbsent keeps an existing soul count when the power is granted again.
        souls.putIfAbsent(player.getUniqueId(), 0);
    }

    @Override
    public void onJoin(Player player, int level) {
        souls.putIfAbsent(player.getUniqueId(), 0);
        // Calming runs before following, so minions whose target was just cleared can fall through
        // to the follow logic in the same call.
        calmUndeadAround(player);
        tickFollow(player);
    }

    @Override
    public void applyPassives(Player player, int level) {
        souls.putIfAbsent(player.getUniqueId(), 0);
        calmUndeadAround(player);
        tickFollow(player);
    }

    @Override
    public void onRemove(Player player, int level) {
        UUID uuid = player.getUniqueId();
        souls.remove(uuid);
        summonCooldown.remove(uuid);

        // Minions are looked up only in the player's current world, so those in another world are
        // not found here and stay spawned.
        Set<UUID> minions = ownedMinions.remove(uuid);
        if (minions != null) {
            // Iterates a copy because the set came out of the map and entities are removed while
            // looping.
            for (UUID minionId : new HashSet<>(minions)) {
                Entity e = player.getWorld().getEntity(minionId);
                if (e != null) {
                    e.remove();
                }
            }
        }
    }

    @Override
    public void cleanup(Player player) {}

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }

        // Example: last summon at 4500 and now 5000 gives a gap of 500, under 1000, so nothing
        // happens.
        long now = System.currentTimeMillis();
        long last = summonCooldown.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < SUMMON_CD_MS) {
            return;
        }

        // The stamp is written before summonMinion checks souls, so an attempt with zero souls
        // still starts the one-second cooldown.
        summonCooldown.put(player.getUniqueId(), now);
        summonMinion(player, level);
    }

    public void handleMobKill(Player killer, LivingEntity dead, int level) {
        // Players never yield souls; only other living entities do.
        if (dead instanceof Player) {
            return;
        }

        int maxSouls = getMaxSouls(level);
        int current = souls.getOrDefault(killer.getUniqueId(), 0);
        // At the cap the kill is ignored silently, with no sound; e.g. level 1 with 5 souls stays
        // at 5.
        if (current >= maxSouls) {
            return;
        }

        souls.put(killer.getUniqueId(), current + 1);
        killer.playSound(killer.getLocation(), Sound.BLOCK_SCULK_SENSOR_CLICKING, 0.8f, 1.2f);
    }

    public void handleOwnerAttacked(Player owner, LivingEntity attacker) {
        Set<UUID> minions = ownedMinions.get(owner.getUniqueId());
        if (minions == null) {
            return;
        }

        for (UUID id : new HashSet<>(minions)) {
            Entity e = owner.getWorld().getEntity(id);
            if (e instanceof Mob mob) {
                // The attacker is skipped if it is no longer valid or is the owner or one of the
                // owner's own minions, so minions never turn on their side.
                if (!attacker.isValid() || isFriendlyToOwner(owner.getUniqueId(), attacker)) {
                    continue;
                }
                mob.setTarget(attacker);
            }
        }
    }

    public void handleOwnerAttack(Player owner, LivingEntity victim) {
        if (isFriendlyToOwner(owner.getUniqueId(), victim)) {
            return;
        }

        Set<UUID> minions = ownedMinions.get(owner.getUniqueId());
        if (minions == null) {
            return;
        }

        for (UUID id : new HashSet<>(minions)) {
            Entity e = owner.getWorld().getEntity(id);
            // Minions in another world or unloaded come back null and are skipped.
            if (e instanceof Mob mob && victim.isValid()) {
                mob.setTarget(victim);
            }
        }
    }

    public boolean isMinion(Entity entity) {
        return entity != null && entity.hasMetadata(MINION_KEY);
    }

    public UUID getOwner(Entity entity) {
        // Entities without the owner tag, including natural mobs and players, have no owner.
        if (entity == null || !entity.hasMetadata(OWNER_KEY)) {
            return null;
        }
        try {
            // Only the first metadata value is read; a malformed string makes fromString throw,
            // which is turned into null.
            return UUID.fromString(entity.getMetadata(OWNER_KEY).get(0).asString());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * True for the owner themself or any entity tagged with this owner's UUID; another player's
     * minions do not count.
     */
    public boolean isFriendlyToOwner(UUID ownerUuid, Entity entity) {
        if (entity == null) {
            return false;
        }

        if (entity instanceof Player player) {
            if (player.getUniqueId().equals(ownerUuid)) {
                return true;
            }
        }

        UUID minionOwner = getOwner(entity);
        // When getOwner returns null, equals is false, so untagged entities are never friendly.
        return ownerUuid.equals(minionOwner);
    }

    public boolean isNaturallyFriendlyUndead(Entity entity) {
        // Friendliness here depends only on mob type, regardless of owner, so every zombie,
        // skeleton and wither skeleton nearby is calmed.
        return entity instanceof Zombie
                || entity instanceof Skeleton
                || entity instanceof WitherSkeleton;
    }

    public void onMinionDeath(Entity entity) {
        // Untagged entities are ignored, so this is safe to call on any death.
        UUID owner = getOwner(entity);
        if (owner == null) {
            return;
        }
        Set<UUID> minions = ownedMinions.get(owner);
        if (minions != null) {
            minions.remove(entity.getUniqueId());
        }
    }

    public void calmUndeadAround(Player player) {
        UUID ownerId = player.getUniqueId();
        // The arguments are half-extents of a box around the player: 20 blocks horizontally and 12
        // vertically.
        for (Entity entity : player.getNearbyEntities(20, 12, 20)) {
            if (!(entity instanceof Mob mob)) {
                continue;
            }

            boolean friendlyUndead = isNaturallyFriendlyUndead(mob) || ownerId.equals(getOwner(mob));
            if (!friendlyUndead) {
                continue;
            }

            LivingEntity target = mob.getTarget();
            // A target is dropped only if it is the owner or an owner's minion; undead fighting
            // anything else keep their target.
            if (target != null && isFriendlyToOwner(ownerId, target)) {
                mob.setTarget(null);
            }
        }
    }

    public void tickFollow(Player player) {
        UUID ownerId = player.getUniqueId();
        Set<UUID> minions = ownedMinions.get(ownerId);
        if (minions == null) {
            return;
        }

        for (UUID minionId : new HashSet<>(minions)) {
            Entity entity = player.getWorld().getEntity(minionId);
            // Minions not found as a Mob, such as in another world or unloaded chunks, are left in
            // the set rather than pruned.
            if (!(entity instanceof Mob mob)) {
                continue;
            }

            if (!mob.isValid() || mob.isDead()) {
                minions.remove(minionId);
                continue;
            }

            LivingEntity currentTarget = mob.getTarget();
            // A live, valid target takes priority over following.
            if (currentTarget != null && currentTarget.isValid() && !currentTarget.isDead()) {
                // Keep fighting a live target instead of following.
                continue;
            }
            // Clears a dead or invalid target so the mob stops chasing it.
            mob.setTarget(null);

            double distSq = mob.getLocation().distanceSquared(player.getLocation());
            // 225 is 15 squared: beyond 15 blocks the minion is teleported 1.5 blocks behind the
            // owner's horizontal facing.
            if (distSq > 225.0) {
                Location tp = player.getLocation().clone().add(player.getLocation().getDirection().setY(0).normalize().multiply(-1.5));
                mob.teleport(tp);
                continue;
            }

            // 9 is 3 squared: between 3 and 15 blocks it walks at speed 1.15; e.g. 10 blocks away
            // gives 100, so it walks, while within 3 blocks it stays put.
            if (distSq > 9.0) {
                mob.getPathfinder().moveTo(player, 1.15D);
            }
        }
    }

    private void summonMinion(Player player, int level) {
        int currentSouls = souls.getOrDefault(player.getUniqueId(), 0);
        if (currentSouls <= 0) {
            return;
        }

        World world = player.getWorld();
        // Spawn point is 1.5 blocks ahead of the player on the horizontal plane; if that block is
        // solid, the player's own position is used instead.
        Location spawn = player.getLocation().clone().add(player.getLocation().getDirection().setY(0).normalize().multiply(1.5));
        if (!spawn.getBlock().isPassable()) {
            spawn = player.getLocation().clone();
        }

        LivingEntity minion;
        // Level 2 and above use the stronger pool; level 1 and below use the basic one.
        if (level >= 2) {
            minion = summonLevelTwoMinion(world, spawn);
        } else {
            minion = summonLevelOneMinion(world, spawn);
        }

        if (minion == null) {
            return;
        }

        markMinion(player, minion);
        // The soul is spent only after a minion exists and is tagged.
        souls.put(player.getUniqueId(), currentSouls - 1);
        world.playSound(player.getLocation(), Sound.ENTITY_WITHER_SKELETON_AMBIENT, 0.7f, 1.3f);
    }

    private LivingEntity summonLevelOneMinion(World world, Location spawn) {
        // Even odds between an iron-armoured zombie with a sword at 28 health and an iron-armoured
        // skeleton with a bow at 24.
        if (Math.random() < 0.5) {
            Zombie zombie = (Zombie) world.spawnEntity(spawn, EntityType.ZOMBIE);
            zombie.getEquipment().setHelmet(new ItemStack(Material.IRON_HELMET));
            zombie.getEquipment().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            zombie.getEquipment().setLeggings(new ItemStack(Material.IRON_LEGGINGS));
            zombie.getEquipment().setBoots(new ItemStack(Material.IRON_BOOTS));
            zombie.getEquipment().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
            makeEquipmentPermanent(zombie);
            buffHealth(zombie, 28.0);
            return zombie;
        } else {
            Skeleton skeleton = (Skeleton) world.spawnEntity(spawn, EntityType.SKELETON);
            skeleton.getEquipment().setHelmet(new ItemStack(Material.IRON_HELMET));
            skeleton.getEquipment().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            skeleton.getEquipment().setLeggings(new ItemStack(Material.IRON_LEGGINGS));
            skeleton.getEquipment().setBoots(new ItemStack(Material.IRON_BOOTS));
            skeleton.getEquipment().setItemInMainHand(new ItemStack(Material.BOW));
            makeEquipmentPermanent(skeleton);
            buffHealth(skeleton, 24.0);
            return skeleton;
        }
    }

    private LivingEntity summonLevelTwoMinion(World world, Location spawn) {
        // Even odds between an iron-armoured wither skeleton with a sword at 34 health and a
        // diamond-armoured skeleton with a bow at 30.
        if (Math.random() < 0.5) {
            WitherSkeleton witherSkeleton = (WitherSkeleton) world.spawnEntity(spawn, EntityType.WITHER_SKELETON);
            witherSkeleton.getEquipment().setHelmet(new ItemStack(Material.IRON_HELMET));
            witherSkeleton.getEquipment().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            witherSkeleton.getEquipment().setLeggings(new ItemStack(Material.IRON_LEGGINGS));
            witherSkeleton.getEquipment().setBoots(new ItemStack(Material.IRON_BOOTS));
            witherSkeleton.getEquipment().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
            makeEquipmentPermanent(witherSkeleton);
            buffHealth(witherSkeleton, 34.0);
            return witherSkeleton;
        } else {
            Skeleton skeleton = (Skeleton) world.spawnEntity(spawn, EntityType.SKELETON);
            skeleton.getEquipment().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
            skeleton.getEquipment().setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
            skeleton.getEquipment().setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS));
            skeleton.getEquipment().setBoots(new ItemStack(Material.DIAMOND_BOOTS));
            skeleton.getEquipment().setItemInMainHand(new ItemStack(Material.BOW));
            makeEquipmentPermanent(skeleton);
            buffHealth(skeleton, 30.0);
            return skeleton;
        }
    }

    /**
     * Ownership is recorded both on the entity as metadata and in ownedMinions; attack and follow
     * logic use the map, while friendliness checks use the metadata.
     */
    private void markMinion(Player owner, LivingEntity minion) {
        minion.setMetadata(MINION_KEY, new FixedMetadataValue(plugin, true));
        minion.setMetadata(OWNER_KEY, new FixedMetadataValue(plugin, owner.getUniqueId().toString()));
        ownedMinions.computeIfAbsent(owner.getUniqueId(), k -> new HashSet<>()).add(minion.getUniqueId());
    }

    /**
     * Zero drop chances mean the summoned gear is never dropped when the minion dies.
     */
    private void makeEquipmentPermanent(LivingEntity entity) {
        if (entity.getEquipment() == null) {
            return;
        }
        entity.getEquipment().setHelmetDropChance(0f);
        entity.getEquipment().setChestplateDropChance(0f);
        entity.getEquipment().setLeggingsDropChance(0f);
        entity.getEquipment().setBootsDropChance(0f);
        entity.getEquipment().setItemInMainHandDropChance(0f);
        entity.getEquipment().setItemInOffHandDropChance(0f);
    }

    private void buffHealth(LivingEntity entity, double hp) {
        AttributeInstance attr = entity.getAttribute(Attribute.MAX_HEALTH);
        if (attr != null) {
            // The maximum is raised before setHealth, so the new health never exceeds the entity's
            // previous maximum.
            attr.setBaseValue(hp);
        }
        entity.setHealth(hp);
    }

    private int getMaxSouls(int level) {
        // Soul cap: 10 at level 2 and above, otherwise 5.
        return level >= 2 ? 10 : 5;
    }

    @Override
    public String getHudText(Player player, int level) {
        int current = souls.getOrDefault(player.getUniqueId(), 0);
        int max = getMaxSouls(level);
        // Any level below 2, including 0, shows the Lv.1 label.
        if (level < 2) {
            return "Necromancy Lv.1 | Souls " + current + "/" + max;
        }
        return "Necromancy Lv.2 | Souls " + current + "/" + max;
    }
}
