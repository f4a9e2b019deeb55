/*
 * Adds an S-Gene item to the loot of every Warden that dies by listening for entity deaths and
 * ignoring every other entity type.
 */
package org.example.listener;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.example.item.SGeneItem;

/**
 * Drops a dedicated S-Gene for shrieker power when Warden dies.
 */
public final class ShriekerGeneDropListener implements Listener {
    private final SGeneItem sGeneItem;

    public ShriekerGeneDropListener(SGeneItem sGeneItem) {
        this.sGeneItem = sGeneItem;
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() != EntityType.WARDEN) {
            return;
        }

        // The gene is appended to the event's own drop list, so it drops alongside the Warden's
        // normal loot rather than replacing it.
        event.getDrops().add(sGeneItem.createSpecificGene("shrieker", "Shrieker", 1));
    }
}
