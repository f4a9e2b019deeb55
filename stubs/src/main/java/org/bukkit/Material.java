/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit;

public enum Material {
    AIR(false),
    BLUE_ICE(true),
    ICE(true),
    PACKED_ICE(true),
    RED_SAND(true),
    SAND(true),
    AMETHYST_BLOCK(true),
    AMETHYST_SHARD(false),
    BLAZE_POWDER(false),
    BLAZE_ROD(false),
    BONE(false),
    BOW(false),
    BREWING_STAND(true),
    CHEST(true),
    CHORUS_FRUIT(false),
    CRAFTER(true),
    DIAMOND(false),
    DIAMOND_BOOTS(false),
    DIAMOND_CHESTPLATE(false),
    DIAMOND_HELMET(false),
    DIAMOND_LEGGINGS(false),
    DIAMOND_PICKAXE(false),
    DIAMOND_SWORD(false),
    ECHO_SHARD(false),
    ENCHANTED_GOLDEN_APPLE(false),
    ENDER_EYE(false),
    ENDER_PEARL(false),
    FEATHER(false),
    FERMENTED_SPIDER_EYE(false),
    FIRE(false),
    FIRE_CHARGE(false),
    FROSTED_ICE(true),
    GHAST_TEAR(false),
    GLASS(true),
    GLISTERING_MELON_SLICE(false),
    GLOWSTONE(true),
    GLOWSTONE_DUST(false),
    GOLDEN_APPLE(false),
    GOLDEN_CARROT(false),
    HEART_OF_THE_SEA(false),
    HONEY_BOTTLE(false),
    IRON_BOOTS(false),
    IRON_CHESTPLATE(false),
    IRON_HELMET(false),
    IRON_INGOT(false),
    IRON_LEGGINGS(false),
    IRON_SWORD(false),
    KELP(false),
    MAGMA_CREAM(false),
    NAUTILUS_SHELL(false),
    NETHERITE_AXE(false),
    NETHERITE_HOE(false),
    NETHERITE_INGOT(false),
    NETHERITE_PICKAXE(false),
    NETHERITE_SHOVEL(false),
    NETHERITE_SPEAR(false),
    NETHERITE_SWORD(false),
    NETHER_STAR(false),
    PHANTOM_MEMBRANE(false),
    POISONOUS_POTATO(false),
    POTION(false),
    PRISMARINE_SHARD(false),
    PUFFERFISH(false),
    QUARTZ(false),
    RABBIT_FOOT(false),
    ROTTEN_FLESH(false),
    SCULK(true),
    SCULK_SENSOR(true),
    SCULK_SHRIEKER(true),
    SLIME_BALL(false),
    SNOWBALL(false),
    SPIDER_EYE(false),
    STONE(true),
    SUGAR(false),
    TORCH(false),
    TOTEM_OF_UNDYING(false),
    TRIDENT(false),
    WATER(false),
    WIND_CHARGE(false),
    WRITABLE_BOOK(false),
    WRITTEN_BOOK(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * In this stub only AIR counts as air, and there is no CAVE_AIR or VOID_AIR; Bukkit's isAir
     * also returns true for those two.
     */
    public boolean isAir() {
        return this == AIR;
    }
}
