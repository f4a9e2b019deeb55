/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
    PickupStatus getPickupStatus();

    void setPickupStatus(PickupStatus status);

    enum PickupStatus {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
