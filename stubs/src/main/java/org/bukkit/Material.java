/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit;

public enum Material {
    AIR(true, false),
    BLUE_ICE(true, true),
    ICE(true, true),
    PACKED_ICE(true, true),
    RED_SAND(true, true),
    SAND(true, true),
    AMETHYST_BLOCK(true, true),
    AMETHYST_SHARD(false, false),
    BLAZE_POWDER(false, false),
    BLAZE_ROD(false, false),
    BONE(false, false),
    BOW(false, false),
    BREWING_STAND(true, true),
    CHEST(true, true),
    CHORUS_FRUIT(false, false),
    COW_SPAWN_EGG(false, false),
    CRAFTER(true, true),
    DIAMOND(false, false),
    DIAMOND_BOOTS(false, false),
    DIAMOND_CHESTPLATE(false, false),
    DIAMOND_HELMET(false, false),
    DIAMOND_LEGGINGS(false, false),
    DIAMOND_PICKAXE(false, false),
    DIAMOND_SWORD(false, false),
    ECHO_SHARD(false, false),
    ENCHANTED_GOLDEN_APPLE(false, false),
    ENDER_EYE(false, false),
    ENDER_PEARL(false, false),
    FEATHER(false, false),
    FERMENTED_SPIDER_EYE(false, false),
    FIRE(true, false),
    FIRE_CHARGE(false, false),
    FROSTED_ICE(true, true),
    GHAST_TEAR(false, false),
    GLASS(true, true),
    GLISTERING_MELON_SLICE(false, false),
    GLOWSTONE(true, true),
    GLOWSTONE_DUST(false, false),
    GOLDEN_APPLE(false, false),
    GOLDEN_CARROT(false, false),
    HEART_OF_THE_SEA(false, false),
    HONEY_BOTTLE(false, false),
    IRON_BOOTS(false, false),
    IRON_CHESTPLATE(false, false),
    IRON_HELMET(false, false),
    IRON_INGOT(false, false),
    IRON_LEGGINGS(false, false),
    IRON_SWORD(false, false),
    KELP(false, false),
    MAGMA_CREAM(false, false),
    NAUTILUS_SHELL(false, false),
    NETHERITE_AXE(false, false),
    NETHERITE_HOE(false, false),
    NETHERITE_INGOT(false, false),
    NETHERITE_PICKAXE(false, false),
    NETHERITE_SHOVEL(false, false),
    NETHERITE_SPEAR(false, false),
    NETHERITE_SWORD(false, false),
    NETHER_STAR(false, false),
    PHANTOM_MEMBRANE(false, false),
    POISONOUS_POTATO(false, false),
    POTION(false, false),
    PRISMARINE_SHARD(false, false),
    PUFFERFISH(false, false),
    QUARTZ(false, false),
    RABBIT_FOOT(false, false),
    ROTTEN_FLESH(false, false),
    SCULK(true, true),
    SCULK_SENSOR(true, true),
    SCULK_SHRIEKER(true, true),
    SLIME_BALL(false, false),
    SNOWBALL(false, false),
    SPIDER_EYE(false, false),
    STONE(true, true),
    SUGAR(false, false),
    TORCH(true, false),
    TOTEM_OF_UNDYING(false, false),
    TRIDENT(false, false),
    WATER(true, false),
    WIND_CHARGE(false, false),
    WRITABLE_BOOK(false, false),
    WRITTEN_BOOK(false, false);

    private final boolean block;
    private final boolean solid;

    Material(boolean block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
