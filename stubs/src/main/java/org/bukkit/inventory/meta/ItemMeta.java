/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, PersistentDataHolder {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    void displayName(Component displayName);

    void setLore(List<String> lore);

    void lore(List<? extends Component> lore);

    void addItemFlags(ItemFlag... itemFlags);

    void setUnbreakable(boolean unbreakable);

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    ItemMeta clone();
}
