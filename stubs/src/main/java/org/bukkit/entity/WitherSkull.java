/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.entity;

public interface WitherSkull extends Fireball {
    void setCharged(boolean charged);
}
