/*
 * Gives a player two teleport abilities that depend on power level. Sneaking while swinging an arm
 * blinks the player toward where they look. At level 2, a sneaking hand-swap first saves a point
 * and later returns to it. Per-player state lives in three maps keyed by UUID (blink cooldown,
 * return cooldown and saved point), and onRemove clears all three together. Both abilities pass
 * their destination through safeLocation to find room to stand, then through teleportPlayer, which
 * keeps the player's facing and plays effects at both ends; getHudText reads the same maps to show
 * what remains.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class TeleportationPower implements PermanentPower {
    /**
     * Cooldowns are in milliseconds and are compared against differences of
     * System.currentTimeMillis: 3 s for blink and 30 s for return.
     */
    private static final long BLINK_CD_MS = 3000L;
    private static final long RETURN_CD_MS = 30000L;

    private final SerumPlugin plugin;
    private final Map<UUID, Long> blinkCooldowns = new HashMap<>();
    private final Map<UUID, Long> returnCooldowns = new HashMap<>();
    /**
     * Holds at most one point per player; a successful return removes it, so each saved point
     * serves a single return.
     */
    private final Map<UUID, Location> savedPoints = new HashMap<>();

    public TeleportationPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "teleportation";
    }

    @Override
    public String getDisplayName() {
        return "Teleportation";
    }

    @Override
    public void applyPassives(Player player, int level) {
        // No passives.
    }

    @Override
    public void onRemove(Player player, int level) {
        UUID uuid = player.getUniqueId();
        savedPoints.remove(uuid);
        blinkCooldowns.remove(uuid);
        returnCooldowns.remove(uuid);
    }

    @Override
    public void cleanup(Player player) {
        // nothing
    }

    @Override
    public void handleAnimation(PlayerAnimationEvent event, int level) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }
        if (!tryUseBlink(player)) {
            return;
        }
        doLookTeleport(player, level);
    }

    @Override
    public void handleSwap(PlayerSwapHandItemsEvent event, int level) {
        if (level < 2) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }

        // The swap is cancelled as soon as the sneak gesture is seen, so hand items stay put even
        // when the return is still cooling down or fails.
        event.setCancelled(true);

        UUID uuid = player.getUniqueId();
        Location saved = savedPoints.get(uuid);

        // Setting a point is not checked against either cooldown; only the later return is gated.
        if (saved == null) {
            savedPoints.put(uuid, player.getLocation().clone());
            player.sendMessage("§8[§dPower§8] §aTeleport point set.");
            player.getWorld().spawnParticle(Particle.PORTAL, player.getLocation().add(0, 1, 0), 30, 0.4, 0.7, 0.4, 0.2);
            player.getWorld().playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN, 0.9f, 1.2f);
            return;
        }

        if (!isReturnReady(player)) {
            return;
        }

        // A point in another world is kept, and no cooldown starts, so the player can try again
        // after changing worlds.
        if (saved.getWorld() == null || !saved.getWorld().equals(player.getWorld())) {
            player.sendMessage("§8[§dPower§8] §cYour saved teleport point is in another world.");
            return;
        }

        // The cooldown starts only after an actual teleport, and the point is then discarded, so
        // the next sneak-swap sets a new one.
        teleportPlayer(player, safeLocation(saved.clone()));
        startReturnCooldown(player);
        player.sendMessage("§8[§dPower§8] §bReturned to saved teleport point.");
        savedPoints.remove(uuid);
    }

    /**
     * Checks and stamps in one step; with no entry the last use counts as 0, so the first blink
     * always passes. Example: a blink at t=10000 followed by a try at t=12500 gives 2500 < 3000,
     * which is rejected and does not move the timestamp.
     */
    private boolean tryUseBlink(Player player) {
        long now = System.currentTimeMillis();
        long last = blinkCooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < BLINK_CD_MS) {
            return false;
        }
        blinkCooldowns.put(player.getUniqueId(), now);
        return true;
    }

    /**
     * Only checks readiness; startReturnCooldown stamps separately, so a return refused for being
     * in another world costs nothing.
     */
    private boolean isReturnReady(Player player) {
        long now = System.currentTimeMillis();
        long last = returnCooldowns.getOrDefault(player.getUniqueId(), 0L);
        return now - last >= RETURN_CD_MS;
    }

    private void startReturnCooldown(Player player) {
        returnCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * The range is 30 blocks at level 1 and 60 from level 2 up. When the ray hits nothing, the
     * destination is the point at full range, possibly mid-air, and safeLocation then moves it.
     */
    private void doLookTeleport(Player player, int level) {
        double maxDistance = level >= 2 ? 60.0 : 30.0;
        Location start = player.getEyeLocation();
        Vector direction = start.getDirection().normalize();

        RayTraceResult blockTrace = player.getWorld().rayTraceBlocks(start, direction, maxDistance);
        Location destination;
        if (blockTrace != null && blockTrace.getHitPosition() != null) {
            destination = blockTrace.getHitPosition().toLocation(player.getWorld());
        } else {
            destination = start.clone().add(direction.multiply(maxDistance));
        }

        teleportPlayer(player, safeLocation(destination));
    }

    /**
     * Yaw and pitch are copied from the origin so the player keeps facing the same way. Effects
     * play at the origin before the teleport and at the destination after it.
     */
    private void teleportPlayer(Player player, Location destination) {
        Location from = player.getLocation().clone();
        destination.setYaw(from.getYaw());
        destination.setPitch(from.getPitch());

        player.getWorld().spawnParticle(Particle.PORTAL, from.clone().add(0, 1, 0), 40, 0.4, 0.8, 0.4, 0.25);
        player.getWorld().playSound(from, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);

        player.teleport(destination);

        player.getWorld().spawnParticle(Particle.PORTAL, destination.clone().add(0, 1, 0), 40, 0.4, 0.8, 0.4, 0.25);
        player.getWorld().playSound(destination, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.15f);
    }

    /**
     * Starts at raw's block and steps up one if the feet block is solid. It then climbs until feet
     * and head are passable, for up to 8 steps, and finally descends while the block below is
     * passable. The climb and the descent share one counter, so together they take at most 16
     * steps. Example: a ray that misses at y=100 above ground topped at y=63 descends 16 blocks
     * and stops at y=84, still in the air.
     */
    private Location safeLocation(Location raw) {
        Block base = raw.getBlock();
        Block feet = base;
        Block below = base.getRelative(0, -1, 0);
        Block head = base.getRelative(0, 1, 0);

        if (!feet.isPassable()) {
            feet = feet.getRelative(0, 1, 0);
            head = feet.getRelative(0, 1, 0);
            below = feet.getRelative(0, -1, 0);
        }

        int tries = 0;
        while ((!feet.isPassable() || !head.isPassable()) && tries < 8) {
            feet = feet.getRelative(0, 1, 0);
            head = feet.getRelative(0, 1, 0);
            below = feet.getRelative(0, -1, 0);
            tries++;
        }

        while (below.isPassable() && tries < 16) {
            feet = feet.getRelative(0, -1, 0);
            head = feet.getRelative(0, 1, 0);
            below = feet.getRelative(0, -1, 0);
            tries++;
        }

        // Adding 0.5 on X and Z centres the player on the chosen block.
        return feet.getLocation().add(0.5, 0.0, 0.5);
    }

    @Override
    public String getHudText(Player player, int level) {
        // The remaining time is 3000 minus the elapsed time, clamped at 0. A player with no entry
        // shows as ready; 1200 ms after a blink the display reads "1.8s".
        long blinkRemain = Math.max(0, BLINK_CD_MS - (System.currentTimeMillis()
                - blinkCooldowns.getOrDefault(player.getUniqueId(), 0L)));

        if (level < 2) {
            return blinkRemain > 0
                    ? "Teleport Lv.1 | Blink " + String.format("%.1fs", blinkRemain / 1000.0)
                    : "Teleport Lv.1 | Blink Ready";
        }

        long returnRemain = Math.max(0, RETURN_CD_MS - (System.currentTimeMillis()
                - returnCooldowns.getOrDefault(player.getUniqueId(), 0L)));
        boolean hasPoint = savedPoints.containsKey(player.getUniqueId());

        String blinkText = blinkRemain > 0
                ? "Blink " + String.format("%.1fs", blinkRemain / 1000.0)
                : "Blink Ready";

        // Without a saved point, the text shows the return cooldown as a "Set Point" countdown;
        // with one, it shows a "Return" countdown or readiness.
        String pointText;
        if (!hasPoint) {
            pointText = returnRemain > 0
                    ? "Set Point " + String.format("%.1fs", returnRemain / 1000.0)
                    : "Point Unset";
        } else {
            pointText = returnRemain > 0
                    ? "Return " + String.format("%.1fs", returnRemain / 1000.0)
                    : "Return Ready";
        }

        return "Teleport Lv.2 | " + blinkText + " | " + pointText;
    }
}
