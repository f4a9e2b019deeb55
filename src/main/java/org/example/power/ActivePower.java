package org.example.power;

/**
 * Resolved active power for a player.
 *
 * @param powerId normalized power id
 * @param level effective level
 * @param fromOverride whether the value came from temporary override state
 */
public record ActivePower(String powerId, int level, boolean fromOverride) {
}
