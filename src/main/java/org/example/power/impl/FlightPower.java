/*
 * Grants flight to a player and, at level 2 or above, a super flight mode that is switched on and
 * off. applyPassives allows flight. handleToggleFlight handles the flight-toggle event: at level 2
 * it cancels the normal toggle and switches super flight instead. While super flight is on, a
 * per-tick task stored in flightTasks holds the player in a hover, or glides them along the view
 * direction while setPressingForward has marked forward as held. superFlying, pressingForward and
 * flightTasks are all keyed by player id and are cleared by onRemove, which cleanup reuses.
 */
package org.example.power.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.SerumPlugin;
import org.example.power.PermanentPower;

public final class FlightPower implements PermanentPower {
    private final SerumPlugin plugin;
    /**
     * Ids of players in super flight; the tick task stops itself once its id leaves this set.
     */
    private final Set<UUID> superFlying = new HashSet<>();
    /**
     * Ids whose forward input is held, set through setPressingForward; each tick it decides
     * between hover and glide.
     */
    private final Set<UUID> pressingForward = new HashSet<>();
    /**
     * Running super flight task for each player, so that stopSuperFlight can cancel it.
     */
    private final Map<UUID, BukkitRunnable> flightTasks = new HashMap<>();

    public FlightPower(SerumPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getId() {
        return "flight";
    }

    @Override
    public String getDisplayName() {
        return "Flight";
    }

    @Override
    public void onGrant(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void onJoin(Player player, int level) {
        applyPassives(player, level);
    }

    @Override
    public void applyPassives(Player player, int level) {
        player.setAllowFlight(true);
    }

    @Override
    public void onRemove(Player player, int level) {
        // stopSuperFlight allows flight again, so flight is revoked after it, outside creative and
        // spectator, where the game mode itself gives flight.
        stopSuperFlight(player, false);
        pressingForward.remove(player.getUniqueId());
        if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
            player.setAllowFlight(false);
            player.setFlying(false);
        }
        player.setGliding(false);
    }

    @Override
    public void cleanup(Player player) {
        // onRemove does not read the level, so 0 is passed.
        onRemove(player, 0);
    }

    public void setPressingForward(Player player, boolean forward) {
        if (forward)
            pressingForward.add(player.getUniqueId());
        else
            pressingForward.remove(player.getUniqueId());
    }

    public void handleToggleFlight(PlayerToggleFlightEvent event, int level) {
        Player player = event.getPlayer();
        // Creative and spectator players keep the normal flight toggle untouched.
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR)
            return;

        // Flight is allowed again on every toggle; below level 2 the normal toggle then goes
        // ahead.
        player.setAllowFlight(true);
        if (level < 2)
            return;

        // At level 2 the normal flight change is cancelled and the toggle switches super flight
        // instead.
        event.setCancelled(true);
        if (superFlying.contains(player.getUniqueId()))
            stopSuperFlight(player, true);
        else
            startSuperFlight(player);
    }

    private void startSuperFlight(Player player) {
        UUID id = player.getUniqueId();
        // Keeps a second tick task from starting for the same player.
        if (superFlying.contains(id))
            return;

        superFlying.add(id);
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setGliding(false);
        // Velocity and fall distance are zeroed so the player starts from a still hover.
        player.setVelocity(new Vector(0, 0, 0));
        player.setFallDistance(0f);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_ELYTRA_FLYING, 1.0f, 1.2f);

        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                // An offline player is stopped through stopSuperFlight, which also cancels this
                // task and removes its map entry.
                if (!player.isOnline()) {
                    stopSuperFlight(player, false);
                    return;
                }
                // The task cancels itself if its id has left superFlying by another route.
                if (!superFlying.contains(id)) {
                    cancel();
                    return;
                }

                player.setAllowFlight(true);
                // Fall distance is reset every tick, so a glide does not build up fall damage.
                player.setFallDistance(0f);
                boolean forward = pressingForward.contains(id);

                // Hover in place while forward is not held
                if (!forward) {
                    player.setGliding(false);
                    player.setFlying(true);
                    player.setVelocity(new Vector(0, 0, 0));
                    return;
                }

                // With forward held the player switches from flying to gliding, and gliding is
                // only set when it is not already on.
                player.setFlying(false);
                if (!player.isGliding())
                    player.setGliding(true);

                Vector direction = player.getEyeLocation().getDirection().normalize();
                // Velocity is reset each tick to a fixed 1.35 blocks per tick along the look
                // direction.
                player.setVelocity(direction.multiply(1.35));

                // Cloud trail 0.7 blocks above the player's feet.
                Location trail = player.getLocation().clone().add(0, 0.7, 0);
                player.getWorld().spawnParticle(Particle.CLOUD, trail, 3, 0.2, 0.1, 0.2, 0.01);
            }
        };
        // Runs every tick from the next tick on, and is stored so stopSuperFlight can find it.
        task.runTaskTimer(plugin, 0L, 1L);
        flightTasks.put(id, task);
    }

    private void stopSuperFlight(Player player, boolean backToWalking) {
        UUID id = player.getUniqueId();
        superFlying.remove(id);
        // The task is removed from the map and cancelled together, so a stopped player keeps no
        // running task.
        BukkitRunnable task = flightTasks.remove(id);
        if (task != null)
            task.cancel();

        player.setGliding(false);
        player.setFlying(false);
        player.setVelocity(new Vector(0, 0, 0));
        player.setFallDistance(0f);
        // Flight stays allowed after stopping, so a later toggle can start super flight again.
        player.setAllowFlight(true);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 0.8f, 1.3f);
    }

    @Override
    public String getHudText(Player player, int level) {
        // Below level 2 there is no super flight, so a fixed line is shown.
        if (level < 2)
            return "Flight Lv.1 | Flight";
        if (superFlying.contains(player.getUniqueId()))
            return pressingForward.contains(player.getUniqueId())
                    ? "Flight Lv.2 | Super Flight Active"
                    : "Flight Lv.2 | Hovering";
        return "Flight Lv.2 | Double Jump to Super Fly";
    }
}
