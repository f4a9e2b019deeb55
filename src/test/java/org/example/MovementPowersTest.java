/*
 * Checks movement-related powers on the shared test server. Each test joins players, gives a power
 * with the console command "projects setpower", then fires Bukkit events with fire and moves time
 * on with server.tick. It then checks scale, potion effects, velocity, health, explosions or the
 * last action-bar text. The hits and walk helpers repeat damage events or one-block moves, so
 * effects that build up over many inputs can be measured. Action-bar and passive checks come only
 * after ticks, because those updates run on the scheduler and not inside the event.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInWorld;

/**
 * Jobs 23-26: size manipulation scroll, flight, the explosion on death, adaptation.
 */
class MovementPowersTest extends ServerTestBase {

    @Test
    void sneakScrollCyclesSize() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary size_manipulation 1");
        // Sneaking has to be on before the scroll; the next test shows that a scroll without
        // sneaking is ignored.
        steve.setSneaking(true);

        // Moving from slot 0 to slot 1 is one step up. The event is cancelled, so the held slot
        // stays put, and the size goes from normal (1.0) to big (2.0), which also grants Strength.
        assertTrue(fire(new PlayerItemHeldEvent(steve, 0, 1)).isCancelled());
        assertEquals(2.0, steve.getAttribute(Attribute.SCALE).getBaseValue());
        assertTrue(steve.hasPotionEffect(PotionEffectType.STRENGTH));
        server.tick(20);
        assertTrue(lastActionBar(steve).contains("Big"), lastActionBar(steve));

        // Going from slot 8 to slot 0 counts as up across the hotbar wrap, so big steps up and
        // wraps round to small.
        fire(new PlayerItemHeldEvent(steve, 8, 0));
        assertEquals(0.28, steve.getAttribute(Attribute.SCALE).getBaseValue(), "8 -> 0 is up: big wraps to small");
        // The reverse wrap counts as down, and down from small wraps back round to big.
        fire(new PlayerItemHeldEvent(steve, 0, 8));
        assertEquals(2.0, steve.getAttribute(Attribute.SCALE).getBaseValue(), "0 -> 8 is down");
        // Forty ticks give the passive refresh time to run, and the chosen scale has to survive
        // it.
        server.tick(40);
        assertEquals(2.0, steve.getAttribute(Attribute.SCALE).getBaseValue(), "the passive refresh keeps the size");
    }

    @Test
    void scrollWithoutSneakOrSizePowerIsLeftAlone() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary size_manipulation 1");
        // Without sneaking the scroll is not cancelled and the scale stays at the default 1.0.
        assertFalse(fire(new PlayerItemHeldEvent(steve, 0, 1)).isCancelled());
        assertEquals(1.0, steve.getAttribute(Attribute.SCALE).getBaseValue());
        steve.setSneaking(true);
        fire(new PlayerItemHeldEvent(steve, 0, 1));
        // The sneaking scroll above has just made Steve big, so this checks that replacing the
        // power undoes both the scale and the Strength.
        console("projects setpower Steve primary flight 1");
        assertEquals(1.0, steve.getAttribute(Attribute.SCALE).getBaseValue(), "the size goes with the power");
        assertFalse(steve.hasPotionEffect(PotionEffectType.STRENGTH));
        // Once the power is flight, even a sneaking scroll passes through untouched.
        assertFalse(fire(new PlayerItemHeldEvent(steve, 0, 1)).isCancelled());
        assertEquals(1.0, steve.getAttribute(Attribute.SCALE).getBaseValue());
    }

    @Test
    void doubleJumpTogglesSuperFlightAndForwardSteers() {
        StandInPlayer steve = join("Steve");
        console("projects setpower Steve primary flight 2");
        // Yaw 90 and pitch 0 give a level look direction, which the velocity is later compared
        // against.
        steve.teleport(new Location(server.getWorld(), 0, 80, 0, 90F, 0F));

        // At level 2 the double-jump toggle is cancelled and turns into hovering flight instead.
        assertTrue(fire(new PlayerToggleFlightEvent(steve, true)).isCancelled());
        server.tick(20);
        assertTrue(lastActionBar(steve).contains("Hovering"), lastActionBar(steve));
        assertTrue(steve.isFlying());

        // The lambda is the input passed to the event and reports forward as held; the next ticks
        // apply the steering.
        fire(new PlayerInputEvent(steve, () -> true));
        server.tick(10);
        assertTrue(lastActionBar(steve).contains("Super Flight Active"), lastActionBar(steve));
        Vector look = steve.getEyeLocation().getDirection();
        // A normalized velocity that differs from the eye direction by under 1e-6 means the player
        // moves exactly where they look, and a length above 1 shows real speed.
        assertTrue(steve.getVelocity().normalize().subtract(look).length() < 1e-6, "flies where it looks");
        assertTrue(steve.getVelocity().length() > 1);

        fire(new PlayerInputEvent(steve, () -> false));
        server.tick(1);
        // After forward is released, one tick is enough to zero the velocity, so the player hovers
        // in place.
        assertEquals(0, steve.getVelocity().length(), "hovers when forward is let go");

        // The second toggle is also cancelled and ends super flight, so the forward input sent
        // after it must not move the player.
        assertTrue(fire(new PlayerToggleFlightEvent(steve, false)).isCancelled());
        fire(new PlayerInputEvent(steve, () -> true));
        server.tick(10);
        assertFalse(steve.isFlying());
        assertEquals(0, steve.getVelocity().length(), "stopped: forward no longer steers");
        assertTrue(lastActionBar(steve).contains("Double Jump"), lastActionBar(steve));
    }

    @Test
    void levelOneFlightAndFallDamage() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        console("projects setpower Steve primary flight 1");

        // Level 1 does not cancel the toggle, so the normal flight toggle goes ahead.
        assertFalse(fire(new PlayerToggleFlightEvent(steve, true)).isCancelled());
        steve.damage(new EntityDamageEvent(steve, DamageCause.FALL, 6), null);
        alex.damage(new EntityDamageEvent(alex, DamageCause.FALL, 6), null);
        // Both players take the same 6 fall damage; Steve stays at 20 and Alex, who has no power,
        // drops to 14.
        assertEquals(20, steve.getHealth());
        assertEquals(14, alex.getHealth());
        steve.damage(new EntityDamageEvent(steve, DamageCause.LAVA, 6), null);
        // Lava damage of 6 still brings Steve from 20 down to 14.
        assertEquals(14, steve.getHealth(), "only fall damage is spared");
    }

    @Test
    void explosionPlayerDeathExplodes() {
        StandInWorld world = server.getWorld();
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        StandInPlayer bob = join("Bob");
        console("projects setpower Steve primary explosion 1");
        console("projects setpower Alex primary explosion 2");
        steve.teleport(new Location(world, 10, 70, 5));

        // Dying at x 10 with level 1 gives one explosion of power 9 at the death spot.
        steve.damage(1000);
        assertEquals(1, world.getExplosions().size());
        assertEquals(9F, world.getExplosions().get(0).power());
        assertEquals(10, world.getExplosions().get(0).location().getX());
        alex.damage(1000);
        // Level 2 raises the power to 12.
        assertEquals(12F, world.getExplosions().get(1).power());
        bob.damage(1000);
        // Bob has no power, so the list stays at the two earlier explosions.
        assertEquals(2, world.getExplosions().size(), "no power, no explosion");
    }

    @Test
    void adaptationShrinksRepeatedDamageOfOneCause() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        console("projects setpower Steve primary adaptation 1");
        console("projects setpower Alex primary adaptation 2");

        // The first hit of a cause passes at its full 4 damage.
        assertEquals(4.0, hits(steve, DamageCause.LAVA, 1));
        // By the 20th lava hit, level 1 has cut the damage to 3 (75%); at 139, level 2 reaches 2
        // (50%) after the same number of hits.
        assertEquals(3.0, hits(steve, DamageCause.LAVA, 20), 1e-9);
        // Contact damage is counted apart from lava, so its first hit is again a full 4.
        assertEquals(4.0, hits(steve, DamageCause.CONTACT, 1), "another cause starts anew");
        assertEquals(2.0, hits(alex, DamageCause.LAVA, 20), 1e-9);
        hits(steve, DamageCause.LAVA, 1);
        server.tick(20);
        // The action bar names the cause group with a percentage, and reads 100% after Steve's 21
        // lava hits.
        assertTrue(lastActionBar(steve).contains("Fire/Lava Damage 100%"), lastActionBar(steve));
    }

    @Test
    void adaptationRefusesTheFifthPoisonAndWalkingBringsSpeed() {
        StandInPlayer steve = join("Steve");
        StandInPlayer alex = join("Alex");
        console("projects setpower Steve primary adaptation 2");
        console("projects setpower Alex primary adaptation 1");
        PotionEffect poison = new PotionEffect(PotionEffectType.POISON, 100, 0);
        PotionEffect speed = new PotionEffect(PotionEffectType.SPEED, 100, 0);
        for (int i = 1; i <= 4; i++) {
            assertTrue(steve.addPotionEffect(poison), "poison " + i);
            assertTrue(alex.addPotionEffect(poison));
            steve.addPotionEffect(speed);
        }
        assertFalse(steve.addPotionEffect(poison), "fifth poison refused at level 2");
        assertTrue(alex.addPotionEffect(poison), "level 1 adapts to no potion");
        assertTrue(steve.addPotionEffect(speed), "only harmful effects are adapted to");

        // Clearing the Speed from the loop means any Speed found after walking must come from the
        // walk itself.
        steve.removePotionEffect(PotionEffectType.SPEED);
        walk(steve, 79);
        walk(alex, 100);
        assertFalse(steve.hasPotionEffect(PotionEffectType.SPEED));
        walk(steve, 1);
        assertEquals(0, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier(), "Speed I");
        assertFalse(alex.hasPotionEffect(PotionEffectType.SPEED));
    }

    /** Fires the given number of damage events of one cause, 4 damage each, and returns the last one's damage. */
    private double hits(StandInPlayer player, DamageCause cause, int times) {
        // With times 0 the loop never runs and the result is 0.
        double damage = 0;
        for (int i = 0; i < times; i++) {
            // Returns the damage as the handlers leave it, not the 4 that went in.
            damage = fire(new EntityDamageEvent(player, cause, 4)).getDamage();
        }
        return damage;
    }

    /**
     * Steps the player one block along x for each requested block, firing a move event for every
     * step.
     */
    private void walk(StandInPlayer player, int blocks) {
        for (int i = 0; i < blocks; i++) {
            Location from = player.getLocation();
            Location to = from.clone().add(1, 0, 0);
            fire(new PlayerMoveEvent(player, from, to));
            // Teleporting to the target makes the next step start from there, so the distance
            // grows by one block per step.
            player.teleport(to);
        }
    }
}
