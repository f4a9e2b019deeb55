/*
 * Lets a player throw one item from the main hand as a bomb, with a ten-second cooldown per
 * player, and blows up at a player's location when deathExplosion is called. handleAnimation
 * checks the cooldown, which is kept in a map keyed by player id. throwExplosiveItem then takes
 * one item from the stack and launches it, boosting the player when they aim steeply down, and
 * starts a per-tick task that detonates the item through explode. onRemove and cleanup drop the
 * player's cooldown entry, and getHudText reads the same map to show the time left.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class ExplosionPower implements PermanentPower {
    /**
     * Cooldown between throws in milliseconds, so 10000 is ten seconds.
     */
    private static final long THROW_CD_MS = 10000;

    private final SerumPlugin plugin;
    /**
     * Time of each player's last throw in epoch milliseconds; a missing entry counts as 0, so a
     * first throw is not blocked.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public ExplosionPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "explosion";
    }

    @Override
    public String getDisplayName() {
        return "Explosion";
    }

    @Override
    public void onGrant(Player player, int level) {
    }

    @Override
    public void onJoin(Player player, int level) {
    }

    @Override
    public void applyPassives(Player player, int level) {
    }

    @Override
    public void onRemove(Player player, int level) {
        cooldowns.remove(player.getUniqueId());
    }

    @Override
    public void cleanup(Player player) {
        cooldowns.remove(player.getUniqueId());
    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();

        long now = System.currentTimeMillis();
        long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // The cooldown is checked before the hand, so a player on cooldown gets no message; a last
        // throw at 1000 with now at 6000 gives 5000 < 10000 and returns.
        if (now - last < THROW_CD_MS)
            return;

        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || hand.getType() == Material.AIR) {
            player.sendMessage("§cYou need an item in your main hand to throw.");
            return;
        }

        // The cooldown is stamped only once a real item is in hand, so swinging an empty hand does
        // not start it.
        cooldowns.put(player.getUniqueId(), now);
        throwExplosiveItem(player, level);
    }

    private void throwExplosiveItem(Player player, int level) {
        World world = player.getWorld();

        ItemStack hand = player.getInventory().getItemInMainHand();
        // One unit is cloned to throw and the held stack loses one: a stack of 5 leaves 4 in hand,
        // while a stack of 1 drops to 0 and the slot is cleared.
        ItemStack thrownStack = hand.clone();
        thrownStack.setAmount(1);
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() <= 0) {
            player.getInventory().setItemInMainHand(null);
        } else {
            player.getInventory().setItemInMainHand(hand);
        }

        // The item starts 0.6 blocks ahead of the eyes along the look direction.
        Location start = player.getEyeLocation().clone()
                .add(player.getEyeLocation().getDirection().multiply(0.6));
        Vector dir = player.getEyeLocation().getDirection().normalize();

        Item item = world.dropItem(start, thrownStack);
        // The very long pickup delay keeps the thrown item from being picked up while it is in
        // flight.
        item.setPickupDelay(999999);
        item.setOwner(player.getUniqueId());
        // Launch speed is 1.45 at level 1 and 1.8 at level 2 or above.
        item.setVelocity(dir.clone().multiply(level >= 2 ? 1.8 : 1.45));

        world.playSound(player.getLocation(), Sound.ENTITY_TNT_PRIMED, 0.8f, 1.4f);
        // Looking steeply down (direction Y below -0.55) makes this a rocket jump: the player is
        // pushed opposite the view horizontally, with a fixed upward Y of 1.15, or 1.55 at level
        // 2, and fall distance is reset.
        boolean rocketJump = dir.getY() < -0.55;
        if (rocketJump) {
            Vector boost = dir.clone().multiply(-1.0);
            boost.setY(level >= 2 ? 1.55 : 1.15);
            player.setVelocity(player.getVelocity().add(boost));
            player.setFallDistance(0f);
            world.spawnParticle(Particle.EXPLOSION, player.getLocation(),
                    level >= 2 ? 2 : 1, 0.25, 0.2, 0.25, 0.0);
            world.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.7f, 1.5f);
        }

        new BukkitRunnable() {
            int ticks = 0;
            // Position from the previous tick, compared each tick to tell that the item has come
            // to rest.
            Location last = item.getLocation().clone();

            @Override
            public void run() {
                // Tracking ends without a blast if the item entity no longer exists.
                if (!item.isValid() || item.isDead()) {
                    cancel();
                    return;
                }
                ticks++;
                Location now = item.getLocation();
                world.spawnParticle(Particle.SMOKE, now, 2, 0.04, 0.04, 0.04, 0.0);
                world.spawnParticle(Particle.FLAME, now, 1, 0.03, 0.03, 0.03, 0.0);

                boolean hitBlock = now.getBlock().getType().isSolid();
                // Movement under 0.05 blocks in a tick (0.05 squared is 0.0025) counts as stopped,
                // but only after five ticks, so the slow first ticks cannot trigger it.
                boolean stopped = now.distanceSquared(last) < 0.0025 && ticks > 5;
                // After 100 ticks the item detonates wherever it is.
                boolean timedOut = ticks >= 100;
                // Any entity within 0.75 blocks other than the thrower and the item itself sets
                // off the blast.
                boolean hitEntity = world.getNearbyEntities(now, 0.75, 0.75, 0.75)
                        .stream()
                        .anyMatch(e -> !e.equals(player) && !e.equals(item));

                if (hitBlock || stopped || timedOut || hitEntity) {
                    // The item detonates at its position and is then removed, and the task is
                    // cancelled so the item explodes only once.
                    explode(item.getLocation(), level, false);
                    item.remove();
                    cancel();
                    return;
                }
                last = now.clone();
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Blows up at the player's location with death-level power: 9, or 12 at level 2 or above.
     */
    public void deathExplosion(Player player, int level) {
        explode(player.getLocation(), level, true);
    }

    private void explode(Location location, int level, boolean death) {
        World world = location.getWorld();
        if (world == null)
            return;

        float power;
        // Death blasts are far stronger than thrown ones, 9 or 12 against 2.6 or 3.8, with the
        // higher value at level 2 or above.
        if (death)
            power = level >= 2 ? 12F : 9F;
        else
            power = level >= 2 ? 3.8F : 2.6F;

        world.spawnParticle(Particle.EXPLOSION_EMITTER, location, level >= 2 ? 2 : 1, 0.2, 0.2, 0.2, 0.0);
        world.playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, level >= 2 ? 0.85f : 1.0f);
        // The two true flags ask the explosion to set fire and break blocks.
        world.createExplosion(location, power, true, true);
    }

    @Override
    public String getHudText(Player player, int level) {
        // Remaining cooldown is clamped at zero; with 3400 ms left the text reads "Throw 3.4s",
        // formatted to one decimal.
        long remain = Math.max(0, THROW_CD_MS - (System.currentTimeMillis()
                - cooldowns.getOrDefault(player.getUniqueId(), 0L)));
        return remain > 0
                ? "Explosion Lv." + level + " | Throw " + String.format("%.1fs", remain / 1000.0)
                : "Explosion Lv." + level + " | Throw Ready";
    }
}
