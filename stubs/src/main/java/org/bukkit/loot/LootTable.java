/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.loot;

import org.bukkit.Keyed;

public interface LootTable extends Keyed {
}
