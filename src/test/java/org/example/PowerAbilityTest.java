/*
 * Checks that every registered power takes player input without throwing, and then checks chosen
 * abilities, passives, the HUD and secondary powers one by one. Tests set powers through the
 * console command, fire Bukkit events, run ticks and then check effects, attributes, health,
 * explosions or the player's position. capturingErrors points System.err at a buffer while a block
 * runs and gives back the text, so the first test can require that nothing was printed. at builds
 * locations in the test world, and floor lays a stone platform for the ground-level moves.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Snowball;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.power.PowerManager;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 19 and 20: player input reaching the active power for every power, passives, the HUD; secondary powers.
 */
class PowerAbilityTest extends ServerTestBase {

    @Test
    void everyPowerTakesEveryInputWithoutAFailure() {
        // The stone layer at y 63 means the moves at y 64 happen standing on ground, while the
        // moves at y 70 happen in the air.
        floor();
        StandInPlayer steve = join("Steve");
        // Alex stands near Steve so powers that affect nearby players have a target.
        join("Alex").teleport(at(0.5, 64, 3.5));
        PowerManager powers = part("powerManager");
        String failures = capturingErrors(() -> {
            for (String id : powers.getRegisteredPowerIds()) {
                // Every id is tried at levels 1 and 2, with and without sneaking, which makes four
                // runs per power.
                for (int level = 1; level <= 2; level++) {
                    for (boolean sneaking : new boolean[] {false, true}) {
                        console("projects setpower Steve primary " + id + " " + level);
                        LivingEntity zombie = (LivingEntity) server.getWorld().spawnEntity(at(0.5, 64, 2.5), EntityType.ZOMBIE);
                        steve.setSneaking(sneaking);
                        steve.setSprinting(true);
                        for (double y : new double[] {70, 64}) {
                            steve.teleport(at(0.5, y, 0.5));
                            // One hundred tiny moves of 0.01 along z feed distance- or
                            // movement-driven passives at each height.
                            for (int i = 0; i < 100; i++) {
                                fire(new PlayerMoveEvent(steve, steve.getLocation(), steve.getLocation().add(0, 0, 0.01)));
                            }
                        }
                        fire(new PlayerAnimationEvent(steve));
                        fire(new PlayerSwapHandItemsEvent(steve, new ItemStack(Material.AIR), new ItemStack(Material.AIR)));
                        fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND));
                        fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, null, EquipmentSlot.HAND));
                        fire(new PlayerInteractEntityEvent(steve, zombie, EquipmentSlot.HAND));
                        zombie.damage(1.0, steve);
                        // Sixty ticks let the scheduled tasks the inputs started run while errors
                        // are still being captured.
                        server.tick(60);
                        zombie.remove();
                    }
                }
            }
        });
        // Any handler or task error printed to System.err would fail here, showing the printed
        // text.
        assertEquals("", failures);
    }

    @Test
    void strengthPunchLightDashAndPoisonHit() {
        StandInPlayer steve = join("Steve");
        LivingEntity zombie = (LivingEntity) server.getWorld().spawnEntity(at(0.5, 64, 2.5), EntityType.ZOMBIE);
        console("projects setpower Steve primary super_strength 2");
        fire(new PlayerAnimationEvent(steve));
        // Without sneaking, a swing at super strength level 2 creates no explosion.
        assertTrue(server.getWorld().getExplosions().isEmpty(), "a swing without sneaking is a plain swing");
        steve.setSneaking(true);
        fire(new PlayerAnimationEvent(steve));
        assertEquals(1, server.getWorld().getExplosions().size());
        // The explosion records Steve as its source.
        assertEquals(steve, server.getWorld().getExplosions().get(0).source());
        // The zombie placed in front loses health from the punch and is left at 15.
        assertEquals(15.0, zombie.getHealth(), 0.001, "the punch hurts the mob in front");
        fire(new PlayerAnimationEvent(steve));
        // A third swing straight after is blocked by the cooldown, so the explosion count stays at
        // 1.
        assertEquals(1, server.getWorld().getExplosions().size(), "punch cooldown");

        console("projects setpower Steve primary light 1");
        PlayerSwapHandItemsEvent dash = fire(new PlayerSwapHandItemsEvent(steve, new ItemStack(Material.AIR), new ItemStack(Material.AIR)));
        // For the light power the swap-hand key is taken over as a dash, so the item swap is
        // cancelled.
        assertTrue(dash.isCancelled());
        assertEquals(2.6, steve.getVelocity().length(), 0.01, "dash along the line of sight");

        console("projects setpower Steve primary poison 1");
        zombie.damage(1.0, steve);
        assertTrue(zombie.hasPotionEffect(PotionEffectType.POISON), "a poison player's melee hit poisons");

        console("projects setpower Steve primary speed 2");
        steve.setSprinting(true);
        // Twenty-five sprinting moves of 0.3 blocks move the speed stage up to amplifier 1.
        for (int i = 0; i < 25; i++) {
            fire(new PlayerMoveEvent(steve, steve.getLocation(), steve.getLocation().add(0, 0, 0.3)));
        }
        assertEquals(1, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier(), "sprinting raises the speed stage");
    }

    @Test
    void shriekerSonicBlastIsTheShriekersHit() {
        StandInPlayer steve = join("Steve");
        // The zombie stands 5 blocks ahead at height 65.6, in the blast's path.
        LivingEntity zombie = (LivingEntity) server.getWorld().spawnEntity(at(0.5, 65.6, 5.5), EntityType.ZOMBIE);
        console("projects setpower Steve primary shrieker 2");
        steve.setSneaking(true);
        fire(new PlayerAnimationEvent(steve));
        // Thirty-five ticks let the blast reach the zombie.
        server.tick(35);
        assertEquals(10.0, zombie.getHealth(), 0.001);
        // getKiller being Steve shows the health fell through damage credited to him, not through
        // a direct health change.
        assertEquals(steve, zombie.getKiller(), "a damage by Steve, not a set health");
    }

    @Test
    void lightBeamClashesWithAFireBeam() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        // Facing yaw 180 from z 10.5, Alex looks back toward Steve, so the two beams meet with the
        // zombie between them.
        alex.teleport(new Location(server.getWorld(), 0.5, 64, 10.5, 180, 0));
        LivingEntity zombie = (LivingEntity) server.getWorld().spawnEntity(at(0.5, 65.6, 5.5), EntityType.ZOMBIE);
        console("projects setpower Steve primary light 2");
        console("projects setpower Alex primary pyrokinesis 2");
        steve.setSneaking(true);
        alex.setSneaking(true);
        fire(new PlayerAnimationEvent(steve));
        fire(new PlayerAnimationEvent(alex));
        server.tick(1);
        // The health after the first tick is the baseline that the next 20 ticks must not lower.
        double health = zombie.getHealth();
        server.tick(20);
        assertEquals(health, zombie.getHealth(), 0.001, "beams that clash hurt nothing between them");

        // Alex stops sneaking, which ends the fire beam; two ticks later the light beam alone
        // reaches the zombie.
        alex.setSneaking(false);
        server.tick(2);
        assertTrue(zombie.getHealth() < health, "a light beam alone burns the mob in front");
    }

    @Test
    void passivesAreRefreshedAndTheHudShowsThePower() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        console("projects setpower Steve primary speed 1");
        assertTrue(steve.hasPotionEffect(PotionEffectType.SPEED), "granted at once");
        server.tick(20);
        // The effect is removed after a refresh has already happened; it is missing for 39 more
        // ticks and comes back on the 40th.
        steve.removePotionEffect(PotionEffectType.SPEED);
        server.tick(39);
        assertFalse(steve.hasPotionEffect(PotionEffectType.SPEED));
        server.tick(1);
        assertTrue(steve.hasPotionEffect(PotionEffectType.SPEED), "refreshed by the passive task");
        // The HUD text keeps its colour codes, so both fragments are matched with § codes
        // included.
        assertTrue(lastActionBar(steve).contains("Pri: §f§eSpeed Lv.1") && lastActionBar(steve).contains("XP: §f0/100"),
                lastActionBar(steve));
        assertTrue(alex.getActionBars().isEmpty(), "no HUD without a power");
    }

    @Test
    void secondaryPassivesHitsAndBlink() {
        StandInPlayer steve = join("Steve");
        LivingEntity zombie = (LivingEntity) server.getWorld().spawnEntity(at(0.5, 64, 2.5), EntityType.ZOMBIE);
        console("projects setpower Steve secondary regeneration 1");
        server.tick(20);
        assertTrue(steve.hasPotionEffect(PotionEffectType.REGENERATION));
        console("projects setpower Steve secondary crystal 1");
        server.tick(40);
        // Crystal adds 6 armor once the refresh has run.
        assertEquals(6.0, steve.getAttribute(Attribute.ARMOR).getValue(), 0.001, "crystal body armor");
        console("projects clearsecondary Steve");
        server.tick(40);
        // After clearsecondary, the next refresh cycle takes the armor back to 0.
        assertEquals(0.0, steve.getAttribute(Attribute.ARMOR).getValue(), 0.001, "armor taken off without crystal");
        console("projects setpower Steve secondary strength 1");
        server.tick(40);
        assertEquals(0, steve.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier(), "small strength passive");
        console("projects setpower Steve secondary speed 1");
        server.tick(40);
        assertEquals(0, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        console("projects setpower Steve primary light 1");
        server.tick(80);
        // With light as primary and speed as secondary, both Haste and Speed stay present after 80
        // ticks.
        assertTrue(steve.hasPotionEffect(PotionEffectType.HASTE) && steve.hasPotionEffect(PotionEffectType.SPEED), "light's haste kept");
        console("projects clearpower Steve");
        // Clearing the primary first leaves the secondary as Steve's only power.
        console("projects setpower Steve secondary shrieker 1");
        StandInPlayer alex = join("Alex");
        steve.setSneaking(true);
        server.tick(40);
        // Alex joins after the power is set and still gets Darkness while Steve sneaks.
        assertTrue(alex.hasPotionEffect(PotionEffectType.DARKNESS), "aura sense while sneaking");
        steve.setSneaking(false);

        console("projects setpower Steve secondary poison 1");
        zombie.damage(1.0, steve);
        assertTrue(zombie.hasPotionEffect(PotionEffectType.POISON));
        zombie.removePotionEffect(PotionEffectType.POISON);
        // The snowball is the damager here, and the poison still lands because its shooter is
        // Steve.
        zombie.damage(1.0, steve.launchProjectile(Snowball.class));
        assertTrue(zombie.hasPotionEffect(PotionEffectType.POISON), "a projectile's shooter counts as the attacker");
        console("projects setpower Steve secondary pyro 1");
        zombie.damage(1.0, steve);
        // The pyro secondary's melee hit sets exactly 100 fire ticks.
        assertEquals(100, zombie.getFireTicks());

        console("projects setpower Steve secondary teleport 1");
        fire(new PlayerAnimationEvent(steve));
        assertEquals(0.5, steve.getLocation().getZ(), 0.001, "no blink without sneaking");
        steve.setSneaking(true);
        // The stone at z 6 fills the block space from z 6 to 7, so the blink forward along z has
        // to stop short at z 5.5.
        server.getWorld().getBlockAt(0, 65, 6).setType(Material.STONE);
        fire(new PlayerAnimationEvent(steve));
        assertEquals(5.5, steve.getLocation().getZ(), 0.01, "blink stops before the wall");
        fire(new PlayerAnimationEvent(steve));
        assertEquals(5.5, steve.getLocation().getZ(), 0.01, "blink cooldown");
    }

    Location at(double x, double y, double z) {
        // The location uses the server's single test world, with no rotation.
        return new Location(server.getWorld(), x, y, z);
    }

    void floor() {
        // Builds a 25 by 25 stone square from -12 to 12 on x and z at height 63.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                server.getWorld().getBlockAt(x, 63, z).setType(Material.STONE);
            }
        }
    }

    /** What the stand-in reports of handler and task exceptions ("Could not pass event", "generated an exception"). */
    static String capturingErrors(Runnable run) {
        // The original stream is kept so it can be put back in the finally block, even if run
        // throws.
        PrintStream original = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // The buffer is written as UTF-8 with auto-flush, matching how it is read back.
        System.setErr(new PrintStream(errors, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            System.setErr(original);
        }
        return errors.toString(StandardCharsets.UTF_8);
    }
}
