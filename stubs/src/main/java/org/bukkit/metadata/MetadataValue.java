/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    String asString();

    Plugin getOwningPlugin();
}
