/*
 * Checks the items the plugin adds to generated structure loot and mob drops, and the item models
 * it puts on Project S items. Loot and drops are probed by firing generate and death events that
 * start with empty lists, so anything found afterwards was added by listeners. Models are read
 * back from each stack's item model key after server ticks or after a player interaction.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.example.item.EnergyRingItem;
import org.example.item.ProjectSJournalItem;
import org.example.item.SGeneItem;
import org.example.item.SerumItem;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * Jobs 17-18: S Serum and Energy Ring in structure chests, the Shrieker S Gene from a Warden, item models.
 */
class LootAndModelsTest extends ServerTestBase {

    /** Every item that 200 chests of the loot table got from the plugin. */
    List<ItemStack> lootOf(String table) {
        // The loot table is a lambda giving only the minecraft key, and each event starts with an
        // empty list, so the list gathers only what listeners add; 200 repeats let an addition
        // made only some of the time show up at least once.
        List<ItemStack> loot = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            loot.addAll(fire(new LootGenerateEvent(() -> NamespacedKey.minecraft(table), new ArrayList<>())).getLoot());
        }
        return loot;
    }

    List<ItemStack> dropsOf(EntityType type) {
        // The mob is spawned at the world spawn and its death event starts with no drops, so the
        // returned list holds only plugin additions.
        LivingEntity mob = (LivingEntity) server.getWorld().spawnEntity(server.getWorld().getSpawnLocation(), type);
        return fire(new EntityDeathEvent(mob, new ArrayList<>())).getDrops();
    }

    static String model(ItemStack item) {
        NamespacedKey key = item.getItemMeta().getItemModel();
        // Returns null when the stack has no item model set, which lets tests assert on an absent
        // model.
        return key == null ? null : key.toString();
    }

    @Test
    void structureChestsHoldSerumsAndRingsAndAWardenDropsTheShriekerGene() {
        SerumItem serums = part("serumItem");
        EnergyRingItem rings = part("energyRingItem");
        List<ItemStack> endCity = lootOf("chests/end_city_treasure");
        assertTrue(endCity.stream().anyMatch(serums::isSerum));
        assertTrue(endCity.stream().anyMatch(rings::isEnergyRing));
        List<ItemStack> library = lootOf("chests/stronghold_library");
        // Stronghold library loot must be non-empty and contain rings alone, while simple dungeon
        // chests get nothing from the plugin.
        assertTrue(!library.isEmpty() && library.stream().allMatch(rings::isEnergyRing), "rings only");
        assertTrue(lootOf("chests/simple_dungeon").isEmpty());

        SGeneItem genes = part("sGeneItem");
        List<ItemStack> drops = dropsOf(EntityType.WARDEN);
        // A warden drops exactly one item, the shrieker gene, and a zombie drops nothing.
        assertEquals(1, drops.size());
        assertEquals("shrieker", genes.getSpecificGenePowerId(drops.get(0)));
        assertTrue(dropsOf(EntityType.ZOMBIE).isEmpty());
    }

    @Test
    void projectSItemsInTheInventoryGetTheirModels() {
        StandInPlayer steve = join("Steve");
        console("projects give Steve energyring");
        console("projects give Steve serum");
        console("projects give Steve crystalgene");
        steve.getInventory().addItem(((ProjectSJournalItem) part("journalItem")).create(1));
        // Right after the gives no model is set yet; 20 ticks later each item carries its own
        // model.
        assertNull(model(steve.getInventory().getItem(0)));
        server.tick(20);
        assertEquals("projects:energy_ring", model(steve.getInventory().getItem(0)), "set after joining");
        assertEquals("projects:s_serum", model(steve.getInventory().getItem(1)));
        assertEquals("projects:crystal_s_gene", model(steve.getInventory().getItem(2)));
        assertEquals("projects:project_s_journal", model(steve.getInventory().getItem(3)));
    }

    @Test
    void energyToolsAreKnownByName() {
        StandInPlayer steve = join("Steve");
        // Each row pairs a display name with the expected model key; the last name shares the
        // colour prefix but matches no energy tool and must stay without a model.
        String[][] named = {{"§bEnergy Silk Pickaxe", "projects:energy_pickaxe"}, {"§bEnergy Axe", "projects:energy_axe"},
                {"§bEnergy Riptide Trident", "projects:energy_trident"}, {"§bDiamond Axe", null}};
        for (int i = 0; i < named.length; i++) {
            ItemStack item = new ItemStack(Material.NETHERITE_AXE);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(named[i][0]);
            item.setItemMeta(meta);
            steve.getInventory().setItem(i, item);
        }
        // A right click in the air with an empty hand is what makes the items in the inventory get
        // their models.
        fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND));
        for (int i = 0; i < named.length; i++) {
            assertEquals(named[i][1], model(steve.getInventory().getItem(i)), named[i][0]);
        }
    }
}
