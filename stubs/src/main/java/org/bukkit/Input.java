/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit;

/** The movement keys a player holds. */
public interface Input {
    boolean isForward();
}
