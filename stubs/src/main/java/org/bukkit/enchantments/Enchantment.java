/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    public static final Enchantment CHANNELING = of("channeling");
    public static final Enchantment EFFICIENCY = of("efficiency");
    public static final Enchantment FIRE_ASPECT = of("fire_aspect");
    public static final Enchantment FLAME = of("flame");
    public static final Enchantment FORTUNE = of("fortune");
    public static final Enchantment IMPALING = of("impaling");
    public static final Enchantment INFINITY = of("infinity");
    public static final Enchantment LOOTING = of("looting");
    public static final Enchantment LOYALTY = of("loyalty");
    public static final Enchantment LUNGE = of("lunge");
    public static final Enchantment MENDING = of("mending");
    public static final Enchantment POWER = of("power");
    public static final Enchantment PUNCH = of("punch");
    public static final Enchantment RIPTIDE = of("riptide");
    public static final Enchantment SHARPNESS = of("sharpness");
    public static final Enchantment SILK_TOUCH = of("silk_touch");
    public static final Enchantment SWEEPING_EDGE = of("sweeping_edge");
    public static final Enchantment UNBREAKING = of("unbreaking");

    /**
     * Each constant carries only its key, while Bukkit's enchantments come from the server
     * registry with level limits and targets.
     */
    private static Enchantment of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return new Enchantment() {
            @Override
            public NamespacedKey getKey() {
                return namespacedKey;
            }
        };
    }
}
