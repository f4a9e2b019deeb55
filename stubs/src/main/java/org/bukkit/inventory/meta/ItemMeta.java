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

    List<String> getLore();

    void setLore(List<String> lore);

    void lore(List<? extends Component> lore);

    void addItemFlags(ItemFlag... itemFlags);

    boolean hasItemFlag(ItemFlag flag);

    void setUnbreakable(boolean unbreakable);

    boolean isUnbreakable();

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    ItemMeta clone();
}
