/*
 * Drives the plugin through fired Bukkit events and server ticks to check gene crafting recipes,
 * gene brewing in a brewing stand, the Energy Ring and the tools it rolls, and the Project S
 * Journal recipe. Helpers at the top build shared fixtures: an Awkward Potion, a brewing stand
 * filled with three of them and opened by the player, a scan of an inventory for tagged energy
 * tools, and a ring roll made by a sneaking arm swing. Each test joins its own players, gives
 * items by console command and then asserts on recipes, inventories, chat messages and action
 * bars.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.Item;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;
import org.example.item.EnergyRingItem;
import org.example.item.ProjectSJournalItem;
import org.example.item.SGeneItem;
import org.example.item.SecondarySerumItem;
import org.example.item.SerumItem;
import org.junit.jupiter.api.Test;

import standin.StandInInventory;
import standin.StandInPlayer;

/**
 * Jobs 14-16: gene recipes and brewing, the Energy Ring and its binding, the Project S Journal.
 */
class CraftingAndBrewingTest extends ServerTestBase {

    /**
     * Recipe key stems, thirteen in all; each is looked up as the stem plus "_recipe" under the
     * plugin's namespace, so a stem here with no matching registered recipe makes the cast or
     * lookup in the recipe test fail.
     */
    static final List<String> GENE_RECIPES = List.of("s_gene", "reverse_s_gene", "enhanced_s_gene", "strength_s_gene",
            "speed_s_gene", "shrieker_s_gene", "teleportation_s_gene", "regeneration_s_gene", "poison_s_gene",
            "pyrokinesis_s_gene", "hydrokinesis_s_gene", "light_s_gene", "crystal_s_gene");

    /**
     * Builds a fresh potion each call, because the stand needs three separate stacks; the base
     * type is set through PotionMeta and written back with setItemMeta, as changes to the meta
     * copy alone would not reach the stack.
     */
    static ItemStack awkward() {
        ItemStack potion = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        meta.setBasePotionType(PotionType.AWKWARD);
        potion.setItemMeta(meta);
        return potion;
    }

    /** Steve opens a brewing stand holding three Awkward Potions. */
    InventoryView openBrewingStand(StandInPlayer steve) {
        // A fixed block is turned into a brewing stand so its block state can hand out a live
        // BrewerInventory whose bottle slots 0 to 2 are then filled.
        Block block = server.getWorld().getBlockAt(3, 64, 3);
        block.setType(Material.BREWING_STAND);
        BrewerInventory stand = ((BrewingStand) block.getState()).getInventory();
        for (int i = 0; i < 3; i++) {
            stand.setItem(i, awkward());
        }
        // Opening the stand returns the view that the click events below need for raw slot numbers
        // and the cursor.
        return steve.openInventory(stand);
    }

    /**
     * Collects every stack carrying the BYTE-typed energy_weapon tag; tests use its size to prove
     * a tool was added, kept or taken away.
     */
    List<ItemStack> energyItems(StandInPlayer player) {
        NamespacedKey weapon = new NamespacedKey(plugin, "energy_weapon");
        List<ItemStack> found = new ArrayList<>();
        for (ItemStack stack : player.getInventory().getContents()) {
            // Empty slots come back as null from getContents, so they are skipped before the tag
            // check.
            if (stack != null && stack.getItemMeta().getPersistentDataContainer().has(weapon, PersistentDataType.BYTE)) {
                found.add(stack);
            }
        }
        return found;
    }

    /** Steve holds a ring in his main hand and shift-left-clicks the air: the server fires the arm swing. */
    ItemStack rollWithRing(StandInPlayer steve) {
        // The console gives the ring before sneaking is turned on, so the arm swing that follows
        // is read as a shift-left-click with the ring.
        console("projects give Steve energyring");
        steve.setSneaking(true);
        fire(new PlayerAnimationEvent(steve));
        // Exactly one tagged tool must appear; the second scan then returns that same single tool
        // to the caller.
        assertEquals(1, energyItems(steve).size());
        return energyItems(steve).get(0);
    }

    @Test
    void geneRecipesAreShapedAndMakeTheirGenes() {
        SGeneItem genes = part("sGeneItem");
        for (String gene : GENE_RECIPES) {
            // The cast to ShapedRecipe doubles as a check that each gene recipe is shaped rather
            // than shapeless.
            ShapedRecipe recipe = (ShapedRecipe) server.getRecipe(new NamespacedKey(plugin, gene + "_recipe"));
            assertTrue(genes.isAnyGene(recipe.getResult()), gene);
            // Three rows per shape means every gene recipe uses the full 3x3 grid.
            assertEquals(3, recipe.getShape().length, gene);
        }
        ShapedRecipe sGene = (ShapedRecipe) server.getRecipe(new NamespacedKey(plugin, "s_gene_recipe"));
        assertTrue(genes.isSGene(sGene.getResult()));
        // shape[1].charAt(1) is the centre cell: row 1, column 1 of the three-row shape, mapped
        // through the ingredient map to its material.
        assertEquals(Material.ENCHANTED_GOLDEN_APPLE, sGene.getIngredientMap().get(sGene.getShape()[1].charAt(1)));
        ShapedRecipe crystal = (ShapedRecipe) server.getRecipe(new NamespacedKey(plugin, "crystal_s_gene_recipe"));
        assertEquals("crystal_manipulation", genes.getSpecificGenePowerId(crystal.getResult()));
        assertEquals(Material.GOLDEN_APPLE, crystal.getIngredientMap().get(crystal.getShape()[1].charAt(1)));
    }

    @Test
    void aGeneClickedIntoTheStandBrewsThreeSerumsInTenSeconds() {
        StandInPlayer steve = join("Steve");
        InventoryView view = openBrewingStand(steve);
        BrewerInventory stand = (BrewerInventory) view.getTopInventory();
        console("projects give Steve sgene");
        // The gene is moved onto the cursor and its hotbar slot emptied, so the only copy is the
        // one being placed.
        view.setCursor(steve.getInventory().getItem(0));
        steve.getInventory().setItem(0, null);
        // Raw slot 3 is the stand's ingredient slot; the click must be cancelled, and the
        // following assertions show the plugin then moved the gene in and emptied the cursor
        // itself.
        assertTrue(fire(new InventoryClickEvent(view, 3, false, InventoryAction.PLACE_ALL)).isCancelled());
        assertTrue(((SGeneItem) part("sGeneItem")).isSGene(stand.getIngredient()));
        assertTrue(view.getCursor().isEmpty());

        // At 20 ticks a second, 190 ticks is 9.5 seconds, just short of the ten-second brew, so no
        // serum may exist yet.
        server.tick(190);
        assertFalse(((SerumItem) part("serumItem")).isSerum(stand.getItem(0)), "not before 10 seconds");
        // Another 20 ticks brings the total to 210, past 200 ticks, so all three bottles must now
        // be serums.
        server.tick(20);
        for (int i = 0; i < 3; i++) {
            assertTrue(((SerumItem) part("serumItem")).isSerum(stand.getItem(i)));
        }
        assertNull(stand.getIngredient(), "the gene is used up");
        assertTrue(steve.getActionBars().contains("§aGene brewing complete!"), steve.getActionBars().toString());
    }

    @Test
    void aShiftClickedSecondaryGeneBrewsItsSerumAndOtherClicksAreLeftAlone() {
        StandInPlayer steve = join("Steve");
        InventoryView view = openBrewingStand(steve);
        BrewerInventory stand = (BrewerInventory) view.getTopInventory();

        view.setCursor(new ItemStack(Material.NETHER_STAR));
        // A non-gene ingredient click stays uncancelled and nothing lands in the ingredient slot,
        // showing the plugin only steps in for its genes.
        assertFalse(fire(new InventoryClickEvent(view, 3, false, InventoryAction.PLACE_ALL)).isCancelled());
        assertNull(stand.getIngredient(), "a plain nether star is left to the server");
        view.setCursor(null);

        console("projects give Steve speedgene");
        // Raw slot 5 lies past the stand's five slots, in the player's own inventory where the
        // console put the gene; a shift-click there must be handled by the plugin, which empties
        // slot 0 and starts the brew.
        assertTrue(fire(new InventoryClickEvent(view, 5, true, InventoryAction.MOVE_TO_OTHER_INVENTORY)).isCancelled());
        assertNull(steve.getInventory().getItem(0));
        // 210 ticks again passes the 200-tick brew time before the three bottles are read.
        server.tick(210);
        SecondarySerumItem serums = part("secondarySerumItem");
        for (int i = 0; i < 3; i++) {
            assertEquals("speed", serums.getPowerId(stand.getItem(i)));
        }
    }

    @Test
    void aBrewWhoseGeneIsTakenOutIsCancelled() {
        StandInPlayer steve = join("Steve");
        InventoryView view = openBrewingStand(steve);
        BrewerInventory stand = (BrewerInventory) view.getTopInventory();
        console("projects give Steve reversegene");
        // A shift-click starts a reverse-gene brew; after 100 ticks, half the brew time, the
        // ingredient is removed by hand.
        fire(new InventoryClickEvent(view, 5, true, InventoryAction.MOVE_TO_OTHER_INVENTORY));
        server.tick(100);
        stand.setIngredient(null);
        // 120 more ticks reach 220 in total, past when the brew would have finished, yet the
        // bottles must still be Awkward Potions and a cancel message must have been shown.
        server.tick(120);
        assertTrue(steve.getActionBars().contains("§cGene brewing cancelled."), steve.getActionBars().toString());
        assertEquals(PotionType.AWKWARD, ((PotionMeta) stand.getItem(0).getItemMeta()).getBasePotionType());

        console("projects give Steve speedgene");
        fire(new InventoryClickEvent(view, 5, true, InventoryAction.MOVE_TO_OTHER_INVENTORY));
        server.tick(100);
        console("projects give Steve poisongene");
        // Midway through a speed brew the ingredient is swapped for a poison gene; once the time
        // has passed, no bottle may carry a secondary power, so a gene of another power does not
        // finish the brew.
        stand.setIngredient(steve.getInventory().getItem(0));
        server.tick(120);
        assertNull(((SecondarySerumItem) part("secondarySerumItem")).getPowerId(stand.getItem(0)), "nor one swapped for another power's gene");
    }

    @Test
    void energyRingRollsOneOwnedToolWithACooldown() throws Exception {
        ShapedRecipe recipe = (ShapedRecipe) server.getRecipe(new NamespacedKey(plugin, "energy_ring_recipe"));
        // Expected ingredients in reading order, left to right and top to bottom across the three
        // rows.
        List<Material> journalGrid = List.of(Material.DIAMOND_SWORD, Material.DIAMOND, Material.NETHERITE_INGOT, Material.DIAMOND,
                Material.CRAFTER, Material.DIAMOND, Material.NETHERITE_INGOT, Material.DIAMOND, Material.DIAMOND_PICKAXE);
        for (int slot = 0; slot < 9; slot++) {
            // slot / 3 picks the row and slot % 3 the column; for slot 4 that is row 1, column 1,
            // the centre, expected to be a crafter.
            assertEquals(journalGrid.get(slot), recipe.getIngredientMap().get(recipe.getShape()[slot / 3].charAt(slot % 3)), "pages 17-18");
        }
        StandInPlayer steve = join("Steve");
        ItemStack tool = rollWithRing(steve);
        // The rolled tool is bound to Steve through a STRING tag holding his UUID.
        assertEquals(steve.getUniqueId().toString(), tool.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "energy_owner"), PersistentDataType.STRING));
        assertTrue(tool.getItemMeta().getDisplayName().contains("Energy"));

        // A short real-time pause separates this attempt from the roll; the attempt is still
        // refused with a reroll-cooldown message and leaves exactly one tool.
        Thread.sleep(250);
        // The player is still sneaking from the roll, so this left click on a block counts as a
        // ring use and its event is cancelled.
        assertTrue(fire(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, steve.getInventory().getItemInMainHand(),
                EquipmentSlot.HAND)).isCancelled(), "a shift-left-click on a block with the ring is the ring's");
        assertTrue(steve.getMessages().get(steve.getMessages().size() - 1).contains("Reroll cooldown"));
        assertEquals(1, energyItems(steve).size());

        StandInPlayer alex = join("Alex");
        console("projects give Alex energyring");
        // Slots 1 to 35 are filled with stone, leaving only slot 0 for the ring, so the rolled
        // tool has no free slot.
        for (int slot = 1; slot < 36; slot++) {
            alex.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        alex.setSneaking(true);
        fire(new PlayerAnimationEvent(alex));
        assertTrue(((EnergyRingItem) part("energyRingItem")).isEnergyRing(alex.getInventory().getItemInMainHand()), "a full inventory keeps the ring");
        // With no room, the ring stays in hand and the tool becomes exactly one item entity in the
        // world.
        assertEquals(1, server.getWorld().getEntitiesByClass(Item.class).size(), "and the tool drops at Alex's feet");
    }

    @Test
    void energyToolsStayBoundToTheRingAndTheirOwner() {
        StandInPlayer steve = join("Steve");
        ItemStack tool = rollWithRing(steve);

        StandInPlayer alex = join("Alex");
        Item lying = server.getWorld().dropItem(alex.getLocation(), tool);
        // Alex is not the owner, so the pickup is cancelled; the next assertion also requires the
        // dropped entity to be removed rather than left lying.
        assertTrue(fire(new EntityPickupItemEvent(alex, lying, 0)).isCancelled(), "only the owner picks it up");
        assertFalse(lying.isValid());

        InventoryView chest = steve.openInventory(new StandInInventory(InventoryType.CHEST, null));
        // The tool's slot index in Steve's own inventory is found so the clicks below can aim at
        // it.
        int toolSlot = Arrays.asList(steve.getInventory().getContents()).indexOf(energyItems(steve).get(0));
        // A chest view has 27 top slots, so raw slot 27 plus the tool's index points at the tool
        // in Steve's inventory; shift-moving it into the chest must be cancelled.
        assertTrue(fire(new InventoryClickEvent(chest, 27 + toolSlot, true, InventoryAction.MOVE_TO_OTHER_INVENTORY)).isCancelled());
        // A number-key swap naming the tool's hotbar slot, clicked on chest slot 0, must be
        // cancelled as well.
        assertTrue(fire(new InventoryClickEvent(chest, 0, false, InventoryAction.HOTBAR_SWAP, toolSlot)).isCancelled(), "nor by its number key");
        steve.closeInventory();

        // The drop list starts with the tool and a bone; listeners must strip the tool and keep
        // the bone.
        PlayerDeathEvent death = fire(new PlayerDeathEvent(steve, new ArrayList<>(List.of(tool, new ItemStack(Material.BONE)))));
        // Only the bone survives, and the next assertion shows the tool is gone from the inventory
        // too, so it is neither dropped nor kept.
        assertEquals(List.of(new ItemStack(Material.BONE)), death.getDrops());
        assertTrue(energyItems(steve).isEmpty());

        // The ring is taken from the main hand and the tool put back; the hand is emptied before
        // the drop event, as if the ring had just left it.
        ItemStack ring = steve.getInventory().getItemInMainHand();
        steve.getInventory().addItem(tool);
        steve.getInventory().setItemInMainHand(null);
        // Dropping the ring must take every bound tool out of the inventory.
        fire(new PlayerDropItemEvent(steve, server.getWorld().dropItem(steve.getLocation(), ring)));
        assertTrue(energyItems(steve).isEmpty(), "dropping the ring takes the tool");

        steve.getInventory().addItem(tool);
        // Quitting with the tool but no ring must also remove the tool.
        server.quit("Steve");
        assertTrue(energyItems(steve).isEmpty(), "no ring on quit, no tool");
    }

    @Test
    void journalIsCraftedFromABookAndQuillAndAGoldenAppleAnywhere() {
        ShapelessRecipe recipe = (ShapelessRecipe) server.getRecipe(new NamespacedKey(plugin, "project_s_journal_recipe"));
        // The shapeless recipe needs exactly these two ingredients, in this listed order.
        assertEquals(List.of(Material.WRITABLE_BOOK, Material.GOLDEN_APPLE), recipe.getIngredientList());

        StandInPlayer steve = join("Steve");
        StandInInventory.Crafting grid = new StandInInventory.Crafting();
        // The apple sits at index 2 and the book at index 8, far apart in a nine-slot matrix, to
        // show placement does not matter.
        grid.setMatrix(new ItemStack[] {null, null, new ItemStack(Material.GOLDEN_APPLE), null, null, null, null, null,
                new ItemStack(Material.WRITABLE_BOOK)});
        fire(new PrepareItemCraftEvent(steve.openInventory(grid)));
        assertTrue(((ProjectSJournalItem) part("journalItem")).isJournal(grid.getResult()));
        BookMeta book = (BookMeta) grid.getResult().getItemMeta();
        assertEquals(Component.text("Project S Journal"), book.title());
        // The crafted journal is a book titled Project S Journal with 75 pages.
        assertEquals(75, book.pages().size());

        grid.setResult(null);
        // The earlier result is cleared first, so a null result afterwards can only come from the
        // new craft check; a bone in slot 5 makes it fail.
        grid.setItem(5, new ItemStack(Material.BONE));
        fire(new PrepareItemCraftEvent(steve.openInventory(grid)));
        assertNull(grid.getResult(), "any other item spoils the recipe");
    }
}
