/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Mob extends LivingEntity {
    Pathfinder getPathfinder();

    void setTarget(LivingEntity target);

    LivingEntity getTarget();
}
