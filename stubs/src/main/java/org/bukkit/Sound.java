/* Stand-in for the Paper API: only what ProjectS calls, with plain bodies of its own. */
package org.bukkit;

/** A sound; here only its key, since the stand-in plays nothing. */
public interface Sound extends Keyed {
    /**
     * Keys here join every part with underscores, as in block.amethyst_block_chime, while the
     * game's sound ids separate source and sound with dots, as in block.amethyst_block.chime or
     * entity.player.levelup.
     */
    Sound BLOCK_AMETHYST_BLOCK_CHIME = of("block.amethyst_block_chime");
    Sound BLOCK_AMETHYST_BLOCK_RESONATE = of("block.amethyst_block_resonate");
    Sound BLOCK_ANVIL_LAND = of("block.anvil_land");
    Sound BLOCK_BEACON_ACTIVATE = of("block.beacon_activate");
    Sound BLOCK_BEACON_POWER_SELECT = of("block.beacon_power_select");
    Sound BLOCK_BREWING_STAND_BREW = of("block.brewing_stand_brew");
    Sound BLOCK_BUBBLE_COLUMN_BUBBLE_POP = of("block.bubble_column_bubble_pop");
    Sound BLOCK_FIRE_EXTINGUISH = of("block.fire_extinguish");
    Sound BLOCK_GLASS_BREAK = of("block.glass_break");
    Sound BLOCK_NOTE_BLOCK_BASS = of("block.note_block_bass");
    Sound BLOCK_RESPAWN_ANCHOR_SET_SPAWN = of("block.respawn_anchor_set_spawn");
    Sound BLOCK_SCULK_CATALYST_BLOOM = of("block.sculk_catalyst_bloom");
    Sound BLOCK_SCULK_SENSOR_CLICKING = of("block.sculk_sensor_clicking");
    Sound ENTITY_ALLAY_AMBIENT_WITH_ITEM = of("entity.allay_ambient_with_item");
    Sound ENTITY_BLAZE_SHOOT = of("entity.blaze_shoot");
    Sound ENTITY_BREEZE_SHOOT = of("entity.breeze_shoot");
    Sound ENTITY_CREEPER_PRIMED = of("entity.creeper_primed");
    Sound ENTITY_ENDERMAN_TELEPORT = of("entity.enderman_teleport");
    Sound ENTITY_ENDER_DRAGON_SHOOT = of("entity.ender_dragon_shoot");
    Sound ENTITY_GENERIC_DRINK = of("entity.generic_drink");
    Sound ENTITY_GENERIC_EXPLODE = of("entity.generic_explode");
    Sound ENTITY_GHAST_SHOOT = of("entity.ghast_shoot");
    Sound ENTITY_GUARDIAN_ATTACK = of("entity.guardian_attack");
    Sound ENTITY_ILLUSIONER_CAST_SPELL = of("entity.illusioner_cast_spell");
    Sound ENTITY_LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt_impact");
    Sound ENTITY_LLAMA_SPIT = of("entity.llama_spit");
    Sound ENTITY_PHANTOM_FLAP = of("entity.phantom_flap");
    Sound ENTITY_PLAYER_ATTACK_CRIT = of("entity.player_attack_crit");
    Sound ENTITY_PLAYER_ATTACK_SWEEP = of("entity.player_attack_sweep");
    Sound ENTITY_PLAYER_LEVELUP = of("entity.player_levelup");
    Sound ENTITY_SHULKER_SHOOT = of("entity.shulker_shoot");
    Sound ENTITY_TNT_PRIMED = of("entity.tnt_primed");
    Sound ENTITY_WARDEN_SONIC_BOOM = of("entity.warden_sonic_boom");
    Sound ENTITY_WARDEN_SONIC_CHARGE = of("entity.warden_sonic_charge");
    Sound ENTITY_WITCH_THROW = of("entity.witch_throw");
    Sound ENTITY_WITHER_SHOOT = of("entity.wither_shoot");
    Sound ENTITY_WITHER_SKELETON_AMBIENT = of("entity.wither_skeleton_ambient");
    Sound ITEM_BUCKET_EMPTY = of("item.bucket_empty");
    Sound ITEM_ELYTRA_FLYING = of("item.elytra_flying");
    Sound ITEM_FIRECHARGE_USE = of("item.firecharge_use");

    private static Sound of(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return () -> namespacedKey;
    }
}
