/*
 * Adds an energy ring to generated chest loot with a per-table probability. The constructor fills
 * a map from loot table keys to chances, and the handler looks up the event's table key, draws a
 * random number and appends one new ring when the draw is within that chance. Tables missing from
 * the map never get a ring.
 */
package org.example.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.LootGenerateEvent;
import org.example.item.EnergyRingItem;

public final class EnergyRingLootListener implements Listener {

    private final EnergyRingItem energyRingItem;
    /**
     * Keys must match the "namespace:path" text that the key's toString gives; values are
     * probabilities from 0 to 1.
     */
    private final Map<String, Double> chances = new HashMap<>();

    public EnergyRingLootListener(EnergyRingItem energyRingItem) {
        this.energyRingItem = energyRingItem;

        chances.put("minecraft:chests/ancient_city", 0.10);
        chances.put("minecraft:chests/stronghold_corridor", 0.15);
        chances.put("minecraft:chests/stronghold_crossing", 0.15);
        chances.put("minecraft:chests/stronghold_library", 0.20);
        chances.put("minecraft:chests/trial_chambers/reward_common", 0.10);
        chances.put("minecraft:chests/trial_chambers/reward_ominous", 0.35);

        chances.put("minecraft:chests/buried_treasure", 0.02);
        chances.put("minecraft:chests/desert_pyramid", 0.01);
        chances.put("minecraft:chests/jungle_temple", 0.05);
        chances.put("minecraft:chests/nether_bridge", 0.01);
        chances.put("minecraft:chests/bastion_treasure", 0.10);
        chances.put("minecraft:chests/bastion_other", 0.05);
        chances.put("minecraft:chests/bastion_bridge", 0.075);
        chances.put("minecraft:chests/bastion_hoglin_stable", 0.05);
        chances.put("minecraft:chests/end_city_treasure", 0.25);
    }

    /**
     * Highest priority makes this handler run after lower-priority listeners, and cancelled events
     * are skipped.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLootGenerate(LootGenerateEvent event) {
        if (event.getLootTable() == null || event.getLootTable().getKey() == null) {
            return;
        }

        String key = event.getLootTable().getKey().toString();
        Double chance = chances.get(key);

        if (chance == null || chance <= 0.0) {
            return;
        }

        // The draw lies in [0, 1), so with chance 0.10 a draw of 0.07 adds the ring and 0.5 does
        // not, about one chest in ten.
        if (ThreadLocalRandom.current().nextDouble() > chance) {
            return;
        }

        event.getLoot().add(energyRingItem.createRing());
    }
}
