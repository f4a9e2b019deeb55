/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Constants carry only a minecraft key and a category, whereas Bukkit's types also report a name,
 * colour and instant flag.
 */
public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType CONDUIT_POWER = of("conduit_power", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType DARKNESS = of("darkness", PotionEffectTypeCategory.HARMFUL);
    public static final PotionEffectType DOLPHINS_GRACE = of("dolphins_grace", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType FIRE_RESISTANCE = of("fire_resistance", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType HASTE = of("haste", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType HUNGER = of("hunger", PotionEffectTypeCategory.HARMFUL);
    public static final PotionEffectType INVISIBILITY = of("invisibility", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType JUMP_BOOST = of("jump_boost", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType MINING_FATIGUE = of("mining_fatigue", PotionEffectTypeCategory.HARMFUL);
    public static final PotionEffectType NAUSEA = of("nausea", PotionEffectTypeCategory.HARMFUL);
    public static final PotionEffectType NIGHT_VISION = of("night_vision", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType POISON = of("poison", PotionEffectTypeCategory.HARMFUL);
    public static final PotionEffectType REGENERATION = of("regeneration", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType RESISTANCE = of("resistance", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType SLOWNESS = of("slowness", PotionEffectTypeCategory.HARMFUL);
    public static final PotionEffectType SLOW_FALLING = of("slow_falling", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType SPEED = of("speed", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType STRENGTH = of("strength", PotionEffectTypeCategory.BENEFICIAL);
    public static final PotionEffectType WEAKNESS = of("weakness", PotionEffectTypeCategory.HARMFUL);
    public static final PotionEffectType WITHER = of("wither", PotionEffectTypeCategory.HARMFUL);

    /**
     * Each call builds its own anonymous type with no registry behind it; Bukkit fetches its
     * constants from the server registry by key.
     */
    private static PotionEffectType of(String key, PotionEffectTypeCategory category) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return new PotionEffectType() {
            @Override
            public NamespacedKey getKey() {
                return namespacedKey;
            }

            @Override
            public PotionEffectTypeCategory getCategory() {
                return category;
            }
        };
    }

    public abstract PotionEffectTypeCategory getCategory();

    @Override
    public String toString() {
        return getKey().toString();
    }
}
