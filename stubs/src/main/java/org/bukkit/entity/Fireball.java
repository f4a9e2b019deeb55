/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.entity;

public interface Fireball extends Projectile {
    void setYield(float yield);

    void setIsIncendiary(boolean isIncendiary);
}
