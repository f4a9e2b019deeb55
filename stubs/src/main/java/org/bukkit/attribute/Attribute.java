/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Attribute extends Keyed {
    Attribute MAX_HEALTH = of("max_health");
    Attribute ATTACK_SPEED = of("attack_speed");
    Attribute ARMOR = of("armor");
    Attribute SCALE = of("scale");

    private static Attribute of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
