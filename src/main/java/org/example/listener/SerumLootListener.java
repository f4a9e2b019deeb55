/*
 * Occasionally adds one serum item to freshly generated chest loot. Only two loot tables qualify:
 * ancient city chests at a 5% chance and end city treasure at 20%. Every other table is left
 * unchanged.
 */
package org.example.listener;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.LootGenerateEvent;
import org.example.item.SerumItem;

public final class SerumLootListener implements Listener {

    private static final String ANCIENT_CITY_CHEST = "minecraft:chests/ancient_city";
    private static final String END_CITY_SHIP_CHEST = "minecraft:chests/end_city_treasure";

    private final SerumItem serumItem;

    public SerumLootListener(SerumItem serumItem) {
        this.serumItem = serumItem;
    }

    @EventHandler
    public void onLootGenerate(LootGenerateEvent event) {
        NamespacedKey lootKey = event.getLootTable().getKey();
        // A loot table without a key cannot match either table, so it is ignored.
        if (lootKey == null) {
            return;
        }

        String key = lootKey.toString();
        double chance;
        if (ANCIENT_CITY_CHEST.equals(key)) {
            chance = 0.05D;
        } else if (END_CITY_SHIP_CHEST.equals(key)) {
            chance = 0.20D;
        } else {
            return;
        }

        // nextDouble is in [0, 1), so a roll of 0.12 adds a serum to an end city chest but not to
        // an ancient city chest.
        if (ThreadLocalRandom.current().nextDouble() >= chance) {
            return;
        }

        event.getLoot().add(serumItem.create(1));
    }
}
