/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit;

public enum Particle {
    BUBBLE,
    CLOUD,
    CRIT,
    DAMAGE_INDICATOR,
    DUST,
    ELECTRIC_SPARK,
    END_ROD,
    EXPLOSION,
    EXPLOSION_EMITTER,
    FLAME,
    FLASH,
    GUST,
    HEART,
    LAVA,
    PORTAL,
    SCULK_SOUL,
    SMALL_FLAME,
    SMOKE,
    SONIC_BOOM,
    WITCH;

    /** Colour and size of a dust particle. */
    public static class DustOptions {
        public DustOptions(Color color, float size) {
        }
    }
}
