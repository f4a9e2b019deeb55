/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public interface BookMeta extends ItemMeta {
    BookMeta title(Component title);

    BookMeta author(Component author);

    Component title();

    Component author();

    void addPages(Component... pages);

    List<Component> pages();

    @Override
    BookMeta clone();
}
