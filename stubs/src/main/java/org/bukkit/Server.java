/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    Player getPlayerExact(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);
}
