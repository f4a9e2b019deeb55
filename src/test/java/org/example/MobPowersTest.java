/*
 * Checks the mob mimicry and necromancy powers through fired interaction, animation, damage and
 * target events plus server ticks. Mimicry takes 100 ticks of sneaking main-hand interaction and
 * can be cancelled by distance or by clearing the power; once done it changes what effects the
 * player accepts, which mobs target them and how they survive damage. Necromancy gathers souls
 * from kills and spends one per sneaking arm swing to summon a minion that follows and defends its
 * owner. Small helpers spawn mobs a set distance from spawn, finish a mimic and search chat
 * messages, and one reads the necromancy power's private minion map by reflection.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.power.PowerManager;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 27-28: mob mimicry, necromancy souls and minions.
 */
class MobPowersTest extends ServerTestBase {

    @Test
    void shiftRightClickMimicsACaveSpider() {
        // Steve gets mob mimicry at level 1; the spider stands 5 blocks away and the zombie 1
        // block away on the x axis.
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary mob_mimicry 1");
        LivingEntity spider = spawn(EntityType.CAVE_SPIDER, 5);
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 1);

        steve.setSneaking(true);
        fire(new PlayerInteractEntityEvent(steve, spider, EquipmentSlot.HAND));
        // After 99 ticks the mimic has not finished; the 100th tick completes it.
        server.tick(99);
        assertFalse(said(steve, "You are now mimicking"));
        server.tick(1);
        assertTrue(said(steve, "You are now mimicking: §eCave Spider"), steve.getMessages().toString());
        // Once mimicking a cave spider, hitting the zombie poisons it.
        zombie.damage(1, steve);
        assertTrue(zombie.hasPotionEffect(PotionEffectType.POISON));
    }

    @Test
    void mimicryBranches() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary mob_mimicry 1");
        LivingEntity evoker = spawn(EntityType.EVOKER, 3);

        // An unsneaking main-hand click and a sneaking off-hand click both start nothing, as the
        // 120-tick wait shows.
        fire(new PlayerInteractEntityEvent(steve, evoker, EquipmentSlot.HAND));
        steve.setSneaking(true);
        fire(new PlayerInteractEntityEvent(steve, evoker, EquipmentSlot.OFF_HAND));
        server.tick(120);
        assertFalse(said(steve, "Mimicking"), "needs sneaking and the main hand");

        fire(new PlayerInteractEntityEvent(steve, evoker, EquipmentSlot.HAND));
        // A second click while a mimic is already in progress is answered with an already-trying
        // message.
        fire(new PlayerInteractEntityEvent(steve, evoker, EquipmentSlot.HAND));
        assertTrue(said(steve, "already trying"));
        server.tick(40);
        // Moving 12 blocks further from the evoker, 15 blocks in all, cancels the mimic before its
        // 100 ticks are up.
        steve.teleport(steve.getLocation().add(-12, 0, 0));
        server.tick(60);
        assertTrue(said(steve, "Mimic cancelled."));
        assertFalse(said(steve, "You are now mimicking"));

        steve.teleport(steve.getLocation().add(12, 0, 0));
        mimic(steve, evoker);
        // The first 25 damage would kill, but the evoker mimic leaves Steve at 20 health; the
        // second 25 then kills him.
        steve.damage(25);
        assertEquals(20, steve.getHealth(), "the evoker's second life");
        steve.damage(25);
        assertTrue(steve.isDead());

        StandInPlayer alex = join("Alex");
        console("projects setpower Alex primary mob_mimicry 1");
        alex.setSneaking(true);
        mimic(alex, spawn(EntityType.COW, 2));
        // While mimicking a cow, poison is refused but speed is accepted.
        assertFalse(alex.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0)));
        assertTrue(alex.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0)));
        LivingEntity brute = spawn(EntityType.PIGLIN_BRUTE, 4);
        // A piglin brute still targets a cow mimic; once Alex mimics a piglin the brute's target
        // is cancelled, while a zombie still targets.
        assertFalse(fire(new EntityTargetLivingEntityEvent(brute, alex)).isCancelled(), "a cow is targeted");
        mimic(alex, spawn(EntityType.PIGLIN, 2));
        assertTrue(fire(new EntityTargetLivingEntityEvent(brute, alex)).isCancelled());
        assertFalse(fire(new EntityTargetLivingEntityEvent(spawn(EntityType.ZOMBIE, 2), alex)).isCancelled());

        fire(new PlayerInteractEntityEvent(alex, spawn(EntityType.CHICKEN, 2), EquipmentSlot.HAND));
        // Clearing the power during the 100 ticks cancels the pending chicken mimic.
        console("projects clearpower Alex");
        server.tick(100);
        assertFalse(said(alex, "mimicking: §eChicken"), "a cleared power's mimic is cancelled");
    }

    @Test
    void soulsSummonArmouredMinionsThatGuardTheirOwner() throws Exception {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary necromancy 1");
        for (int i = 0; i < 3; i++) {
            // Each cow is killed by Steve with 1000 damage, so three kills give three souls.
            spawn(EntityType.COW, 3).damage(1000, steve);
        }
        server.tick(20);
        assertTrue(lastActionBar(steve).contains("Souls 3/5"), lastActionBar(steve));

        steve.setSneaking(true);
        // The entity lists are taken before and after the swing, and the difference must be
        // exactly the one new minion.
        List<Entity> before = server.getWorld().getEntities();
        fire(new PlayerAnimationEvent(steve));
        List<Entity> spawned = server.getWorld().getEntities();
        spawned.removeAll(before);
        assertEquals(1, spawned.size());
        Mob minion = (Mob) spawned.get(0);
        assertNotNull(minion.getEquipment().getHelmet(), "armoured");
        // The minion's health must equal its max health attribute within 0.001.
        assertEquals(minion.getAttribute(Attribute.MAX_HEALTH).getValue(), minion.getHealth(), 0.001, "at its raised full health");
        server.tick(10);
        assertTrue(lastActionBar(steve).contains("Souls 2/5"), lastActionBar(steve));
        // Steve moves 20 blocks away and, after 40 ticks, the minion must be within 3 blocks of
        // him.
        steve.teleport(steve.getLocation().add(0, 0, 20));
        server.tick(40);
        assertTrue(minion.getLocation().distance(steve.getLocation()) < 3, "the minion follows");

        LivingEntity zombie = spawn(EntityType.ZOMBIE, 2);
        // The zombie hurting Steve for 2 leaves him at 18 and sets it as the minion's target.
        steve.damage(2, zombie);
        assertEquals(zombie, minion.getTarget());
        assertEquals(18, steve.getHealth());
        // Damage from the minion to its owner is ignored, and the owner's hits on the minion are
        // ignored too.
        steve.damage(2, minion);
        assertEquals(18, steve.getHealth(), "a minion never hurts its owner");
        double minionHealth = minion.getHealth();
        minion.damage(2, steve);
        assertEquals(minionHealth, minion.getHealth(), "the owner never hurts their minion");
        // A skeleton's target on the owner and the minion's own target on the owner are cancelled,
        // but a creeper's is not.
        assertTrue(fire(new EntityTargetLivingEntityEvent(spawn(EntityType.SKELETON, 5), steve)).isCancelled());
        assertTrue(fire(new EntityTargetLivingEntityEvent(minion, steve)).isCancelled());
        assertFalse(fire(new EntityTargetLivingEntityEvent(spawn(EntityType.CREEPER, 5), steve)).isCancelled());

        // The map is read once and checked again after the minion dies, so the test relies on the
        // power updating this same map instance.
        Map<UUID, Set<UUID>> owned = ownedMinions();
        assertEquals(Set.of(minion.getUniqueId()), owned.get(steve.getUniqueId()));
        minion.damage(1000, zombie);
        // The dead minion leaves an empty set under Steve rather than a missing entry.
        assertEquals(Set.of(), owned.get(steve.getUniqueId()), "a dead minion is no longer counted");
    }

    @Test
    void soulsStopAtTheLevelsMaximum() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        console("projects setpower Steve primary necromancy 1");
        spawn(EntityType.COW, 3).damage(1000, steve);
        // Only the first cow counts: the second dies with no killer and the player Alex gives no
        // soul, so the bar reads 1/5.
        spawn(EntityType.COW, 3).damage(1000);
        alex.damage(1000, steve);
        server.tick(20);
        assertTrue(lastActionBar(steve).contains("Souls 1/5"), "a player or another's kill gives no soul");
        // Six more kills would make 7 souls, but the count stops at 5.
        for (int i = 0; i < 6; i++) {
            spawn(EntityType.COW, 3).damage(1000, steve);
        }
        server.tick(10);
        assertTrue(lastActionBar(steve).contains("Souls 5/5"), lastActionBar(steve));
    }

    @SuppressWarnings("unchecked")
    private Map<UUID, Set<UUID>> ownedMinions() throws ReflectiveOperationException {
        PowerManager powers = part("powerManager");
        Object necromancy = powers.getPower("necromancy").orElseThrow();
        // Reads the private ownedMinions field of the necromancy power object by reflection; the
        // unchecked cast assumes a map from owner UUID to minion UUIDs.
        Field field = necromancy.getClass().getDeclaredField("ownedMinions");
        field.setAccessible(true);
        return (Map<UUID, Set<UUID>>) field.get(necromancy);
    }

    private LivingEntity spawn(EntityType type, double blocksAway) {
        // Mobs are placed blocksAway along the positive x axis from the world spawn, so distance
        // from a player near spawn is easy to predict.
        Location at = server.getWorld().getSpawnLocation().add(blocksAway, 0, 0);
        return (LivingEntity) server.getWorld().spawnEntity(at, type);
    }

    private void mimic(StandInPlayer player, Entity mob) {
        fire(new PlayerInteractEntityEvent(player, mob, EquipmentSlot.HAND));
        // 100 ticks is the full mimic time, so the mimic has finished when this returns.
        server.tick(100);
    }

    private static boolean said(StandInPlayer player, String text) {
        // Matches when any chat message so far contains the text, not just the latest one.
        return player.getMessages().stream().anyMatch(message -> message.contains(text));
    }
}
