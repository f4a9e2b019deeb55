/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's meta: name, lore, flags, enchantments, model and persistent data. */
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private NamespacedKey itemModel;
    private Map<Enchantment, Integer> enchants = new HashMap<>();
    private StandInDataContainer data = new StandInDataContainer();

    /** The meta kind a server gives the material. */
    public static StandInItemMeta forMaterial(Material type) {
        // Only potions and books get a meta kind of their own here, while a server also gives
        // other materials, such as player heads or leather armour, their own meta kinds.
        return switch (type) {
            case POTION -> new StandInPotionMeta();
            case WRITTEN_BOOK, WRITABLE_BOOK -> new StandInBookMeta();
            default -> new StandInItemMeta();
        };
    }

    /** The plain text of a component, legacy colour codes kept. */
    static String text(Component component) {
        if (component == null) {
            return null;
        }
        // Only the text content of each component is kept, so colours and styles set on the
        // component itself are lost, unlike on Paper, which keeps the whole component.
        StringBuilder builder = new StringBuilder(component instanceof TextComponent text ? text.content() : "");
        component.children().forEach(child -> builder.append(text(child)));
        return builder.toString();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public void displayName(Component name) {
        this.displayName = text(name);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore.stream().map(StandInItemMeta::text).toList());
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** The enchantments, changed in place by ItemStack.addUnsafeEnchantment. */
    public Map<Enchantment, Integer> getEnchants() {
        // This returns the live map, which callers can change, whereas the Bukkit meta returns an
        // unmodifiable copy.
        return enchants;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new HashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInItemMeta that && getClass() == that.getClass()
                && Objects.equals(displayName, that.displayName) && Objects.equals(lore, that.lore)
                && flags.equals(that.flags) && unbreakable == that.unbreakable
                && Objects.equals(itemModel, that.itemModel) && enchants.equals(that.enchants) && data.equals(that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, itemModel, data);
    }

    @Override
    public String toString() {
        return "name=" + displayName + (itemModel == null ? "" : ", model=" + itemModel);
    }
}
