/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package com.destroystokyo.paper.entity;

import org.bukkit.entity.LivingEntity;

public interface Pathfinder {
    boolean moveTo(LivingEntity target, double speed);
}
