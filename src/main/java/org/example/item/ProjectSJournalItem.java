/*
 * Builds the plugin's guide item, a written book of 75 fixed pages describing the plugin's items,
 * genes, recipes, powers, mob mimicry and loot, and marks it with a persistent byte tag. create()
 * assembles the book, isJournal() recognises a journal by that tag alone, and registerRecipe()
 * installs a shapeless crafting recipe whose result is a single book from create(). The tag key is
 * built once in the constructor and shared by create() and isJournal(), so both always agree on
 * what marks a journal. registerRecipe() has to be called after construction, and it can be called
 * again because it clears its own key first.
 */
package org.example.item;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.SerumPlugin;

/**
 * Holds the plugin it was built with and the tag key, and keeps no other state, so one instance
 * can serve every create, check and recipe call.
 */
public final class ProjectSJournalItem {
    private final SerumPlugin plugin;
    /**
     * Key under the plugin's namespace that marks an item as a journal; create writes to it and
     * isJournal reads it, so renaming the key string would stop books created earlier from being
     * recognised.
     */
    private final NamespacedKey journalKey;

    /**
     * Builds the tag key once here rather than on each call; NamespacedKey ties the key to this
     * plugin, so a tag under the same name from another plugin does not match.
     */
    public ProjectSJournalItem(SerumPlugin plugin) {
        this.plugin = plugin;
        this.journalKey = new NamespacedKey(plugin, "project_s_journal");
    }

    /**
     * Returns a new stack of amount journals, each carrying the full text, title, author, name,
     * lore and tag; every call builds the pages from scratch, so nothing is shared between the
     * stacks it returns.
     */
    public ItemStack create(int amount) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK, amount);
        // The cast holds because a WRITTEN_BOOK stack's meta is book meta; the null check below
        // covers a stack with no meta at all.
        BookMeta meta = (BookMeta) book.getItemMeta();

        // With no meta the book comes back blank and untagged, so isJournal would return false for
        // it.
        if (meta == null) return book;

        // Title and author are set for the book view, but isJournal never checks them; only the
        // tag decides whether an item counts as a journal.
        meta.title(Component.text("Project S Journal"));
        meta.author(Component.text("Project S"));
        // The section-sign formatting codes sit inside the plain text and are passed through
        // unchanged by Component.text, so the colour is part of the string rather than a Component
        // style.
        meta.displayName(Component.text("§3Project S Journal"));
        // List.of gives two fixed lore lines, one Component per line shown under the item name.
        meta.lore(List.of(
                Component.text("§7Complete Project S guide"),
                Component.text("§7Powers, crafting, loot and cooldowns")
        ));

        // Writes the marker byte 1 that isJournal tests; a book that has the same title and pages
        // but lacks this byte is not treated as a journal.
        meta.getPersistentDataContainer().set(journalKey, PersistentDataType.BYTE, (byte) 1);

        // Pages are added in argument order, so page n of the book is the n-th argument. Each
        // page's "Page n" label and the index on page 1 are plain text, so moving, adding or
        // removing a page means editing those labels and the index ranges by hand. Each page keeps
        // its text short on separate lines so it fits the book view.
        meta.addPages(
                page("§3Project S Journal\n§8Page 1\n\n§0Index:\n§02-3: Core Items\n§04-9: Main Genes\n§010-16: Secondary Genes\n§017-21: Energy Ring\n§022-60: Primary Powers\n§022-60: Secondary Powers\n§061-70: Mob Mimicry\n§071-73: Copy / Steal\n§074-75: Structure Loot\n"),

                page("§3Core Items\n§8Page 2\n\n§0S Serum:\nGives one random primary\npower at Level 1.\n\n§0S Cleanser:\nRemoves your current power.\n\n§0S Enhancer:\nUpgrades your primary power\nfrom Level 1 to Level 2.\n"),

                page("§3Core Items\n§8Page 3\n\n§0Project S Journal:\nShapeless recipe:\n\n§0Book and Quill\n§0+ Golden Apple\n\n§0The items can be anywhere\nin the crafting grid.\n"),

                page("§dS Gene\n§8Page 4\n\n§0Used to brew:\nS Serums.\n\n§0Middle item:\nEnchanted Golden Apple.\n\n§0This is the gene for\nrandom primary powers.\n"),

                page("§dS Gene Recipe\n§8Page 5\n\n§0Around the middle:\n\n§0Ender Pearl\nBlaze Rod\nGhast Tear\nRotten Flesh\nPhantom Membrane\nSpider Eye\nBone\n"),

                page("§bReverse S Gene\n§8Page 6\n\n§0Used to brew:\nS Cleansers.\n\n§0Middle item:\nGolden Apple.\n\n§0Used when players want\nto remove their power.\n"),

                page("§bReverse Gene Recipe\n§8Page 7\n\n§0Around the middle:\n\n§0Spider Eye\nMagma Cream\nBone\nRotten Flesh\nFermented Spider Eye\nSlime Ball\nEnder Pearl\n"),

                page("§6Enhanced S Gene\n§8Page 8\n\n§0Used to brew:\nS Enhancers.\n\n§0Middle item:\nTotem of Undying.\n\n§0Used to upgrade primary\npowers to Level 2.\n"),

                page("§6Enhanced Gene Recipe\n§8Page 9\n\n§0Around the middle:\n\n§0Ender Pearl\nGhast Tear\nBlaze Rod\nRotten Flesh\nPhantom Membrane\nSpider Eye\nBone\n"),

                page("§bSecondary Genes\n§8Page 10\n\n§0All secondary genes use:\n\n§0A B A\n§0C G C\n§0A D A\n\n§0G = Golden Apple.\n"),

                page("§bSecondary Genes\n§8Page 11\n\n§0The outside items change\ndepending on the power.\n\n§0Brew a secondary gene\nwith Awkward Potions to\ncreate that specific\nsecondary serum.\n"),

                page("§bSecondary Recipes\n§8Page 12\n\n§cStrength Gene:\nBlaze Rod\nRotten Flesh\nBone\nIron Ingot\n\n§6Speed Gene:\nSugar\nRabbit Foot\nFeather\nPhantom Membrane\n"),

                page("§bSecondary Recipes\n§8Page 13\n\n§1Shrieker Gene:\nEcho Shard\nSculk Sensor\nSculk\nSculk Shrieker\n\n§5Teleportation Gene:\nEnder Pearl\nChorus Fruit\nEnder Eye\nAmethyst Shard\n"),

                page("§bSecondary Recipes\n§8Page 14\n\n§dRegeneration Gene:\nGhast Tear\nGlistering Melon\nHoney Bottle\nGolden Carrot\n\n§2Poison Gene:\nSpider Eye\nFermented Spider Eye\nPufferfish\nPoisonous Potato\n"),

                page("§bSecondary Recipes\n§8Page 15\n\n§6Pyrokinesis Gene:\nBlaze Powder\nBlaze Rod\nMagma Cream\nFire Charge\n\n§9Hydrokinesis Gene:\nPrismarine Shard\nNautilus Shell\nKelp\nHeart of the Sea\n"),

                page("§bSecondary Recipes\n§8Page 16\n\n§6Light Gene:\nGlowstone Dust\nTorch\nAmethyst Shard\nGlowstone\n\n§5Crystal Gene:\nAmethyst Shard\nQuartz\nDiamond\nAmethyst Block\n"),

                page("§3Energy Ring\n§8Page 17\n\n§0Recipe layout:\n\n§0Top Left:\nDiamond Sword.\n\n§0Top Right:\nNetherite Ingot.\n\n§0Middle:\nCrafter.\n"),

                page("§3Energy Ring\n§8Page 18\n\n§0Bottom Left:\nNetherite Ingot.\n\n§0Bottom Right:\nDiamond Pickaxe.\n\n§0The 4 side slots around\nthe crafter are Diamonds.\n"),

                page("§3Energy Ring\n§8Page 19\n\n§0Use:\nHold the Energy Ring.\n\n§0Shift-left-click to roll\none Energy weapon/tool.\n\n§0Cooldown:\n30 seconds.\n"),

                page("§3Energy Tools\n§8Page 20\n\n§0Possible rolls:\n\n§0Energy Sword\nEnergy Bow\nEnergy Axe\nEnergy Pickaxe\nEnergy Shovel\nEnergy Hoe\nEnergy Spear\nEnergy Trident\n"),

                page("§3Energy Tools\n§8Page 21\n\n§0You can only have one\nEnergy tool at a time.\n\n§0If the Energy Ring leaves\nyour inventory, the tool\ndisappears.\n\n§0Only owner can use.\n"),

                page("§cSuper Strength\n§8Page 22\n\n§0Level 1:\nPermanant Strength\n\n§0Level 2:\nSuper Punch\nShift+LMB\n\n"),

                page("§cSuper Strength\n§8Page 23\n\n§0Secondary:\nSmall strength passive.\n\n§0Rarity:\nMedium.\n\n§0Best for:\nClose combat players.\n"),

                page("§6Speed\n§8Page 24\n\n§0Level 1:\nPermanant Speed\n\n§0Level 2:\nSpeed ramps up and if you stop\nmust restart speed ramp up\nCan run on water when speed ramps up\nQuick Attack Speed\n"),

                page("§6Speed\n§8Page 25\n\n§0Secondary:\nSpeed passive.\n\n§0Rarity:\nCommon.\n\n§0Best for:\nChasing, escaping and\nfast movement.\n"),

                page("§7Flight\n§8Page 26\n\n§0Level 1:\nPermanant Creative flight\n\n§0Level 2:\nImproved Quicker flight\n\n§0Moving forward makes you\nfly forward horizontally.\n"),

                page("§7Flight\n§8Page 27\n\n§0Level 2:\nStop moving to hover.\n\n§0Double jump toggles flight.\n\n§0You are immune to fall\ndamage while using it.\n\n§0Rarity:\nRare.\n"),

                page("§7Invisibility\n§8Page 28\n\n§0Level 1:\nBecome invisible.\nShift+LMB\n§0Level 2:\nBetter invisibility as hides armor and tools\nShift+LMB\n\n"),

                page("§7Invisibility\n§8Page 29\n\n§0Secondary:\nNone.\n\n§0Rarity:\nRare.\n\n§0Best for:\nSneaking, escaping and\nsurprise attacks.\n"),

                page("§dRegeneration\n§8Page 30\n\n§0Level 1:\nPermanant Regeneration\n\n§0Level 2:\nLifesteal slash\nShift+LMB\n\n§0Secondary:\nRegeneration I.\n"),

                page("§dRegeneration\n§8Page 31\n\n§0Rarity:\nMedium.\n\n§0Best for:\nSurvival and long fights.\n\n§0Weakness:\nBurst damage can still\nkill you quickly.\n"),

                page("§4Heat Vision\n§8Page 32\n\n§0Level 1:\nShoot a heat beam where\nyou look.\nShift+LMB\n\n§0Level 2:\nStronger beam and can\n\"rocket jump\" while\nlooking down\nShift+LMB\n"),

                page("§4Heat Vision\n§8Page 33\n\n§0Secondary:\nNone.\n\n§0Rarity:\nRare.\n\n§0Best for:\nRanged pressure and\ndirect damage.\n"),

                page("§6Pyrokinesis\n§8Page 34\n\n§0Level 1:\nFire resistance\n\n§0Level 2:\nFire beam which can clash\nShift+LMB\n\n§0Secondary:\nFire Resistance.\n"),

                page("§6Pyrokinesis\n§8Page 35\n\n§0Secondary also sets enemies\non fire when you hit them.\n\n§0Rarity:\nMedium.\n\n§0Best for:\nFire damage and pressure.\n"),

                page("§9Hydrokinesis\n§8Page 36\n\n§0Level 1:\nConduit Power and Dolphins grace\n\n§0Level 2:\nWater beam which can clash\nShift+LMB\n\n§0Secondary:\nConduit Power.\n"),

                page("§9Hydrokinesis\n§8Page 37\n\n§0Secondary also gives:\nDolphin's Grace.\n\n§0Rarity:\nMedium.\n\n§0Best for:\nWater fights and mobility\nin water.\n"),

                page("§6Light\n§8Page 38\n\n§0Level 1:\nLight Dash\nShift+(Offhand)\n\n§0Level 2:\nLight beam which can clash\nShift+LMB\n\n§0Secondary:\nInfinite Night Vision.\n"),

                page("§6Light\n§8Page 39\n\n§0Rarity:\nMedium.\n\n§0Best for:\nSeeing clearly and using\nlight-based combat.\n"),

                page("§2Poison\n§8Page 40\n\n§0Level 1:\nImmune to Poison and Wither\n\n§0Level 2:\nPoison wave\nShift+LMB\n\n§0Secondary:\nPoison on all hits.\n"),

                page("§2Poison\n§8Page 41\n\n§0Rarity:\nMedium.\n\n§0Best for:\nWeakening enemies over\ntime.\n"),

                page("§cExplosion\n§8Page 42\n\n§0Level 1:\nThrow one item from your\nhand to make it explode.\nShift+LMB\n\n§0If it does not hit anything,\nit explodes after 5 seconds.\n"),

                page("§cExplosion\n§8Page 43\n\n§0Throwing downward can\nrocket jump.\n\n§0Rocket Jump Cooldown:\n10 seconds.\n\n§0Level 2:\nBigger throw explosion.\n"),

                page("§cExplosion\n§8Page 44\n\n§0Level 2 also gives a\nstronger rocket jump.\n\n§0Death Ability:\nWhen you die, you create\na large explosion.\n\n§0Rarity:\nRare.\n"),

                page("§aAdaptation\n§8Page 45\n\n§0Level 1:\nYou start normal.\n\n§0As you take damage, you\nslowly adapt to that\ndamage type.\n\n§0Max reduction:\n25%.\n"),

                page("§aAdaptation\n§8Page 46\n\n§0Examples:\nFire\nExplosion\nMob damage\nPlayer damage\nDrowning\n\n§0The HUD shows your\nadaptation progress.\n"),

                page("§aAdaptation\n§8Page 47\n\n§0Level 2:\nMax damage adaptation\nbecomes 50%.\n\n§0You can adapt to negative\npotion effects until they\nstop affecting you.\n"),

                page("§aAdaptation\n§8Page 48\n\n§0Level 2 movement:\nYou can adapt movement up\nto Speed I and Jump Boost II.\n\n§0Secondary:\nNone.\n\n§0Rarity:\nRare.\n"),

                page("§5Teleportation\n§8Page 49\n\n§0Level 1:\nShort range teleport\nwhere you look\nShift+LMB\n\n§0Level 2:\nStronger teleportation and\nupgraded teleport features.\n"),

                page("§5Teleportation\n§8Page 50\n\n§0Secondary:\nShift-left-click blink up\nto 10 blocks.\n\n§0Secondary Cooldown:\n5 seconds.\n\n§0Rarity:\nRare.\n"),

                page("§5Crystal Manipulation\n§8Page 51\n\n§0Level 1:\nCrystal Body.\n\n§0You gain Resistance I\nand extra armor.\n\n§0Level 2:\nCrystal Body becomes\nstronger.\n"),

                page("§5Crystal Manipulation\n§8Page 52\n\n§0Level 2 also gives:\nCrystal shard attack.\nShift+LMB\n\n§0Secondary:\nCrystal Body only.\n\n§0Secondary gives:\n3 armor bars.\n"),

                page("§8Density Manipulation\n§8Page 53\n\n§0Level 1:\nSwitch between Light and Dense\nShift+LMB\n\n§0Level 2:\nWhen Light can Levitate\nWhen Dense Does a smash when falling\nShift+LMB\n"),

                page("§8Density Manipulation\n§8Page 54\n\n§0Secondary:\nNone.\n\n§0Rarity:\nRare.\n\n§0Best for:\nHeavy hits, movement and\nimpact effects.\n"),

                page("§3Size Manipulation\n§8Page 55\n\n§0Level 1:\nChange size.\nShift+Scroll\n\n§0Small form:\nHarder to hit.\n\n§0Large form:\nStronger but slower.\n"),

                page("§3Size Manipulation\n§8Page 56\n\n§0Level 2:\nSize forms become stronger.\n\n§0Secondary:\nNone.\n\n§0Rarity:\nRare.\n"),

                page("§1Shrieker\n§8Page 57\n\n§0Level 1:\nAura sense reveals nearby\nmobs and players\n\n§0Level 2:\nSonic Blast\n"),

                page("§1Shrieker\n§8Page 58\n\n§0Sonic Blast Cooldown:\n15 seconds.\n\n§0Secondary:\nAura Sense\n\n§0Rarity:\nRare.\n"),

                page("§0Necromancy\n§8Page 59\n\n§0Level 1:\nStored Souls and resurrect them\n\n§0Level 2:\nStored Souls and resurrect them\nStronger\n"),

                page("§0Necromancy\n§8Page 60\n\n§0Secondary:\nNone.\n\n§0Rarity:\nRare\n\n§0Best for:\nUndead themed combat.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 61\n\n§0Level 1 only.\n§0Shift-right-click a mob.\n§0Stay within 10 blocks\nfor 5 seconds.\n§0Then you mimic that mob.\nShift+LMB to use mob power\n\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 62\n\n§0You keep the mimic until\nyou mimic another mob.\n\n§0Ability Cooldown:\n6 seconds.\n\n§0Secondary:\nNone.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 63\n\n§0Creeper:\nExplode yourself.\n\n§0Enderman:\nTeleport up to 10 blocks.\n\n§0Cave Spider:\nPoison on attacks.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 64\n\n§0Wither Skeleton:\nWither on attacks.\n\n§0Llama:\nShoot llama spit.\n\n§0Chicken:\nSlow Falling.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 65\n\n§0Cow:\nImmune to negative potions.\n\n§0Dragon:\nShoot dragon breath.\n\n§0Wither:\nShoot blue wither skulls.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 66\n\n§0Evoker:\nOne second life.\n\n§0Blaze:\nFire Resistance and fire shot.\n\n§0Ghast:\nShoot fireball.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 67\n\n§0Bat:\nCreative flight but only\n6 hearts.\n\n§0Breeze:\nShoot wind ball.\n\n§0Elder Guardian:\nMining Fatigue aura.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 68\n\n§0Magma Cube:\nFire Resistance.\n\n§0Slime:\nNo fall damage.\n\n§0Zombie variants:\nHunger and Weakness on hit.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 69\n\n§0Skeleton variants:\nInfinite arrows.\n\n§0Warden:\nSonic blast.\n\n§0Shulker:\nShoot levitation bullet.\n"),

                page("§4§lM§6§lo§e§lb §2§lM§3§li§1§lm§5§li§d§lc§7§lr§6§ly\n§8Page 70\n\n§0Piglin variants:\nPiglins and brutes do not\ntarget you.\n\n§0This includes Piglin Brutes\nand Zombified Piglins.\n"),

                page("§7Copy\n§8Page 71\n\n§0Copy lets you copy another\npower and use it.\n\n§0Copied powers are separate\nfrom normal primary powers.\n\n§0Rarity:\nVery rare.\n"),

                page("§4§lS§6§lt§e§le§2§la§3§ll\n§8Page 72\n\n§0Steal can take/copy powers\nand store selected powers.\n\n§0Stored powers can be cycled\nand used through the Steal\nsystem.\n"),

                page("§4§lS§6§lt§e§le§2§la§3§ll\n§8Page 73\n\n§0If Steal has stored powers,\nthe HUD shows:\n\n§0Stored count\nSelected stored power\n\n§0Secondary:\nNone.\n"),

                page("§dStructure Loot\n§8Page 74\n\n§0Energy Ring can be found in:\n\n§0Ancient City\nStronghold\nTrial Chambers\nTrial spawner/key loot\nBuried Treasure\n"),

                page("§dStructure Loot\n§8Page 75\n\n§0Energy Ring can also be\nfound in:\n\n§0Desert Temple\nJungle Temple\nNether Fortress\nBastion\nEnd City\n\n§0It is very rare.\n")
        );

        // The meta changes only take effect once written back here; without this call the returned
        // stack would be a blank, untagged written book.
        book.setItemMeta(meta);
        return book;
    }

    /**
     * Wraps one page's raw text, formatting codes included, as a single text Component, so every
     * line break and code in the string reaches the page as written.
     */
    private Component page(String raw) {
        return Component.text(raw);
    }

    /**
     * Answers whether an item is a journal by checking, in order, for a non-null item, the
     * WRITTEN_BOOK type, the presence of meta and finally the tag value, and stops with false at
     * the first check that fails.
     */
    public boolean isJournal(ItemStack item) {
        // The type test means a tagged item of any other material is not a journal, and the
        // hasItemMeta test skips building meta for plain books that could not carry the tag. A
        // null item returns false before any method is called on it.
        if (item == null || item.getType() != Material.WRITTEN_BOOK || !item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        // Second guard in case getItemMeta still yields null, which keeps the container lookup
        // below from failing.
        if (meta == null) return false;

        // The lookup gives null when the key is absent, which covers ordinary written books and
        // books from create() that had no meta.
        Byte value = meta.getPersistentDataContainer().get(journalKey, PersistentDataType.BYTE);
        // The null test has to come first, because comparing with (byte) 1 unboxes value; for
        // example a missing tag gives null, and the expression returns false without unboxing.
        return value != null && value == (byte) 1;
    }

    /**
     * Registers the crafting recipe for the journal; each call replaces whatever is stored under
     * the recipe key, so calling it twice still leaves one recipe.
     */
    public void registerRecipe() {
        // Recipe key separate from the item tag key, so the recipe and the marker byte can be
        // named and changed independently.
        NamespacedKey key = new NamespacedKey(plugin, "project_s_journal_recipe");
        // Removes any recipe already under this key first, so a repeated registration, such as
        // after a reload, does not run into an existing recipe with the same key.
        plugin.getServer().removeRecipe(key);

        // The result is one book built now, so page or lore edits in create() reach crafted
        // journals only after this method runs again; crafted copies carry the tag and pass
        // isJournal.
        ShapelessRecipe recipe = new ShapelessRecipe(key, create(1));
        // A shapeless recipe matches these ingredients in any grid slots, and the two ingredients
        // mean the grid must hold exactly one book and quill and one golden apple with nothing
        // else; this is the recipe page 3 of the book describes.
        recipe.addIngredient(Material.WRITABLE_BOOK);
        recipe.addIngredient(Material.GOLDEN_APPLE);

        // The recipe takes effect only once it is added to the server here; building the
        // ShapelessRecipe object alone does not make it craftable.
        plugin.getServer().addRecipe(recipe);
        // Logs each successful pass, so one log line appears per call to registerRecipe.
        plugin.getLogger().info("Registered Project S Journal shapeless recipe.");
    }
}
