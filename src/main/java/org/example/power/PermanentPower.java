package org.example.power;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Contract for permanent power behavior.
 */
public interface PermanentPower {
    /**
     * Returns normalized identifier.
     * @return power id
     */
    String getId();

    /**
     * Returns colored display name.
     * @return display name
     */
    String getDisplayName();

    /**
     * Called when player first gains this power at level 1.
     *
     * @param player target player
     * @param level current level
     */
    default void onGrant(Player player, int level) {
        // Default no-op.
    }

    /**
     * Called when player loses a power and this power is being removed.
     *
     * @param player target player
     * @param level removed level
     */
    default void onRemove(Player player, int level) {
        // Default no-op.
    }

    /**
     * Called when player rejoins and persistent grant should be reapplied.
     *
     * @param player target player
     * @param level active level
     */
    default void onJoin(Player player, int level) {
        // Default no-op.
    }

    /**
     * Applies idempotent passive state based on level.
     *
     * @param player target player
     * @param level active level
     */
    void applyPassives(Player player, int level);

    /**
     * Cleans runtime-only state when player leaves server.
     *
     * @param player target player
     */
    default void cleanup(Player player) {
        // Default no-op.
    }

    /**
     * Handles player interaction event for active ability.
     *
     * @param event interaction event
     * @param level active level
     */
    default void handleInteract(PlayerInteractEvent event, int level) {
        // Default no-op.
    }

    /**
     * Handles player entity interaction event for active ability.
     *
     * @param event entity interaction event
     * @param level active level
     */
    default void handleEntityInteract(PlayerInteractEntityEvent event, int level) {
        // Default no-op.
    }

    /**
     * Handles player animation event for active ability.
     *
     * @param event animation event
     * @param level active level
     */
    default void handleAnimation(PlayerAnimationEvent event, int level) {
        // Default no-op.
    }

    /**
     * Handles player swap hands event for active ability.
     *
     * @param event swap event
     * @param level active level
     */
    default void handleSwap(PlayerSwapHandItemsEvent event, int level) {
        // Default no-op.
    }

    /**
     * Handles player movement event for active ability.
     *
     * @param event movement event
     * @param level active level
     */
    default void handleMove(PlayerMoveEvent event, int level) {
        // Default no-op.
    }

    /**
     * Returns power-specific HUD text.
     *
     * @param player target player
     * @param level active level
     * @return short text segment
     */
    default String getHudText(Player player, int level) {
        return getDisplayName() + " Lv." + level;
    }
}
