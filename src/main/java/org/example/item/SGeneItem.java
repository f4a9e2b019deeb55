/*
 * Builds and recognizes the plugin's gene items and registers the crafting recipes that produce
 * them. Each gene is tagged in its persistent data container with a byte marker of 1 under a
 * plugin-namespaced key, and the is* checks read those same keys back, so the creating and
 * checking sides depend on one set of keys fixed in the constructor. Specific genes also store a
 * power id and a display name, which the getters return. registerRecipes builds each recipe's
 * result through the create methods, so crafted genes already carry the markers the checks look
 * for.
 */
package org.example.item;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.SerumPlugin;
import org.example.util.ProjectSModels;

public final class SGeneItem {

    /**
     * Owner plugin; it namespaces every key and gives access to the server when recipes are
     * removed and added.
     */
    private final SerumPlugin plugin;

    /**
     * One marker key per main gene kind; an item counts as that kind only while its byte under the
     * key is exactly 1.
     */
    private final NamespacedKey sGeneKey;
    private final NamespacedKey reverseGeneKey;
    private final NamespacedKey enhancedGeneKey;

    /**
     * Specific genes use three keys: the marker, the power id the gene carries, and the display
     * name its texts were built from.
     */
    private final NamespacedKey specificGeneKey;
    private final NamespacedKey specificGenePowerKey;
    private final NamespacedKey specificGeneDisplayKey;

    /**
     * Renaming any key string here makes items that already hold data under the old name fail the
     * is* checks and getters.
     */
    public SGeneItem(SerumPlugin plugin) {
        this.plugin = plugin;
        this.sGeneKey = new NamespacedKey(plugin, "s_gene");
        this.reverseGeneKey = new NamespacedKey(plugin, "reverse_s_gene");
        this.enhancedGeneKey = new NamespacedKey(plugin, "enhanced_s_gene");

        this.specificGeneKey = new NamespacedKey(plugin, "specific_s_gene");
        this.specificGenePowerKey = new NamespacedKey(plugin, "specific_s_gene_power");
        this.specificGeneDisplayKey = new NamespacedKey(plugin, "specific_s_gene_display");
    }

    /**
     * Its model id is the same string as its marker key name, as it is for the reverse and
     * enhanced genes.
     */
    public ItemStack createSGene(int amount) {
        return create(
                Material.NETHER_STAR,
                amount,
                "§dS Gene",
                sGeneKey,
                "s_gene",
                List.of(
                        "§7Brew with Awkward Potions",
                        "§7to create S Serums"
                )
        );
    }

    public ItemStack createReverseGene(int amount) {
        return create(
                Material.FERMENTED_SPIDER_EYE,
                amount,
                "§bReverse S Gene",
                reverseGeneKey,
                "reverse_s_gene",
                List.of(
                        "§7Brew with Awkward Potions",
                        "§7to create S Cleansers"
                )
        );
    }

    public ItemStack createEnhancedGene(int amount) {
        return create(
                Material.ECHO_SHARD,
                amount,
                "§6Enhanced S Gene",
                enhancedGeneKey,
                "enhanced_s_gene",
                List.of(
                        "§7Brew with Awkward Potions",
                        "§7to create S Enhancers"
                )
        );
    }

    /**
     * Example: powerId "crystal_manipulation" with displayName "Crystal" gives the name "§dCrystal
     * S Gene" and the lore line "§7to create Crystal S Serums", stores both strings, and takes its
     * model from specificGeneModel("crystal_manipulation").
     */
    public ItemStack createSpecificGene(String powerId, String displayName, int amount) {
        ItemStack item = new ItemStack(Material.AMETHYST_SHARD, amount);
        ItemMeta meta = item.getItemMeta();
        // Without meta the bare stack is returned untagged, so none of the is* checks will accept
        // it.
        if (meta == null) {
            return item;
        }

        meta.setDisplayName("§d" + displayName + " S Gene");
        meta.setLore(List.of(
                "§7Brew with Awkward Potions",
                "§7to create " + displayName + " S Serums",
                "§8Secondary Power Only"
        ));

        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        // Only this byte is tested by isSpecificGene; the two strings after it are read back by
        // the getters further down.
        meta.getPersistentDataContainer().set(specificGeneKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(specificGenePowerKey, PersistentDataType.STRING, powerId);
        meta.getPersistentDataContainer().set(specificGeneDisplayKey, PersistentDataType.STRING, displayName);

        ProjectSModels.set(meta, ProjectSModels.specificGeneModel(powerId));

        item.setItemMeta(meta);
        // Added after setItemMeta so the meta written above does not replace it; the unsafe
        // variant allows Unbreaking on materials that cannot normally take it, and HIDE_ENCHANTS
        // keeps it off the tooltip.
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return item;
    }

    /**
     * Shared builder for the three main genes: the same steps as createSpecificGene, but with a
     * single marker key and a caller-chosen model id.
     */
    private ItemStack create(
            Material material,
            int amount,
            String name,
            NamespacedKey key,
            String modelId,
            List<String> lore
    ) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(name);
        meta.setLore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        ProjectSModels.set(meta, modelId);

        item.setItemMeta(meta);
        item.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return item;
    }

    public boolean isSGene(ItemStack item) {
        return hasKey(item, sGeneKey);
    }

    public boolean isReverseGene(ItemStack item) {
        return hasKey(item, reverseGeneKey);
    }

    public boolean isEnhancedGene(ItemStack item) {
        return hasKey(item, enhancedGeneKey);
    }

    /**
     * Only the marker is checked, not the material, so any item carrying the byte passes.
     */
    public boolean isSpecificGene(ItemStack item) {
        return hasKey(item, specificGeneKey);
    }

    /**
     * Checks the four markers in this order and stops at the first match; null or meta-less items
     * give false through hasKey.
     */
    public boolean isAnyGene(ItemStack item) {
        return isSGene(item)
                || isReverseGene(item)
                || isEnhancedGene(item)
                || isSpecificGene(item);
    }

    /**
     * Returns null when the item is not a specific gene, has no meta, or holds no power id string.
     */
    public String getSpecificGenePowerId(ItemStack item) {
        if (!isSpecificGene(item)) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }

        return meta.getPersistentDataContainer().get(specificGenePowerKey, PersistentDataType.STRING);
    }

    /**
     * Same null cases as getSpecificGenePowerId, but reads the stored display name.
     */
    public String getSpecificGeneDisplayName(ItemStack item) {
        if (!isSpecificGene(item)) {
            return null;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }

        return meta.getPersistentDataContainer().get(specificGeneDisplayKey, PersistentDataType.STRING);
    }

    /**
     * True only for a stored byte of exactly 1; an absent entry or any other byte value gives
     * false.
     */
    private boolean hasKey(ItemStack item, NamespacedKey key) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        Byte value = meta.getPersistentDataContainer().get(key, PersistentDataType.BYTE);
        // The null test must come first, since comparing an absent Byte would unbox null and
        // throw.
        return value != null && value == (byte) 1;
    }

    /**
     * Main recipes are registered before secondary ones; every one goes through addRecipe, which
     * drops any recipe under the same key first, so calling this again replaces them.
     */
    public void registerRecipes() {
        registerMainRecipes();
        registerSecondaryRecipes();
    }

    /**
     * The three main recipes share an outer ring of mob drops, and the center item sets them
     * apart: enchanted golden apple for the S gene, golden apple for the reverse gene, totem for
     * the enhanced gene.
     */
    private void registerMainRecipes() {
        // Grid: ender pearl, blaze rod and ghast tear on top; rotten flesh on both sides of the
        // enchanted golden apple; phantom membrane, spider eye and bone below.
        addRecipe(
                new NamespacedKey(plugin, "s_gene_recipe"),
                createSGene(1),
                "EBG",
                "RNR",
                "PSZ",
                recipe -> {
                    recipe.setIngredient('N', Material.ENCHANTED_GOLDEN_APPLE);
                    recipe.setIngredient('E', Material.ENDER_PEARL);
                    recipe.setIngredient('B', Material.BLAZE_ROD);
                    recipe.setIngredient('G', Material.GHAST_TEAR);
                    recipe.setIngredient('R', Material.ROTTEN_FLESH);
                    recipe.setIngredient('P', Material.PHANTOM_MEMBRANE);
                    recipe.setIngredient('S', Material.SPIDER_EYE);
                    recipe.setIngredient('Z', Material.BONE);
                }
        );

        // Grid: spider eye, magma cream and bone on top; rotten flesh on both sides of a golden
        // apple; fermented spider eye, slime ball and ender pearl below.
        addRecipe(
                new NamespacedKey(plugin, "reverse_s_gene_recipe"),
                createReverseGene(1),
                "SMB",
                "RGR",
                "FZP",
                recipe -> {
                    recipe.setIngredient('G', Material.GOLDEN_APPLE);
                    recipe.setIngredient('S', Material.SPIDER_EYE);
                    recipe.setIngredient('M', Material.MAGMA_CREAM);
                    recipe.setIngredient('B', Material.BONE);
                    recipe.setIngredient('R', Material.ROTTEN_FLESH);
                    recipe.setIngredient('F', Material.FERMENTED_SPIDER_EYE);
                    recipe.setIngredient('Z', Material.SLIME_BALL);
                    recipe.setIngredient('P', Material.ENDER_PEARL);
                }
        );

        // Same layout as the S gene recipe, except ghast tear and blaze rod swap places in the top
        // row and a totem of undying takes the center.
        addRecipe(
                new NamespacedKey(plugin, "enhanced_s_gene_recipe"),
                createEnhancedGene(1),
                "EGB",
                "RTR",
                "PSZ",
                recipe -> {
                    recipe.setIngredient('T', Material.TOTEM_OF_UNDYING);
                    recipe.setIngredient('E', Material.ENDER_PEARL);
                    recipe.setIngredient('G', Material.GHAST_TEAR);
                    recipe.setIngredient('B', Material.BLAZE_ROD);
                    recipe.setIngredient('R', Material.ROTTEN_FLESH);
                    recipe.setIngredient('P', Material.PHANTOM_MEMBRANE);
                    recipe.setIngredient('S', Material.SPIDER_EYE);
                    recipe.setIngredient('Z', Material.BONE);
                }
        );
    }

    /**
     * Each call gives a recipe key, the power id to store and the display name; these need not
     * match, as "crystal_manipulation" is shown as "Crystal".
     */
    private void registerSecondaryRecipes() {
        addSecondaryRecipe(
                "strength_s_gene_recipe",
                "super_strength",
                "Strength",
                Material.BLAZE_ROD,
                Material.ROTTEN_FLESH,
                Material.BONE,
                Material.IRON_INGOT
        );

        addSecondaryRecipe(
                "speed_s_gene_recipe",
                "speed",
                "Speed",
                Material.SUGAR,
                Material.RABBIT_FOOT,
                Material.FEATHER,
                Material.PHANTOM_MEMBRANE
        );

        addSecondaryRecipe(
                "shrieker_s_gene_recipe",
                "shrieker",
                "Shrieker",
                Material.ECHO_SHARD,
                Material.SCULK_SENSOR,
                Material.SCULK,
                Material.SCULK_SHRIEKER
        );

        addSecondaryRecipe(
                "teleportation_s_gene_recipe",
                "teleportation",
                "Teleportation",
                Material.ENDER_PEARL,
                Material.CHORUS_FRUIT,
                Material.ENDER_EYE,
                Material.AMETHYST_SHARD
        );

        addSecondaryRecipe(
                "regeneration_s_gene_recipe",
                "regeneration",
                "Regeneration",
                Material.GHAST_TEAR,
                Material.GLISTERING_MELON_SLICE,
                Material.HONEY_BOTTLE,
                Material.GOLDEN_CARROT
        );

        addSecondaryRecipe(
                "poison_s_gene_recipe",
                "poison",
                "Poison",
                Material.SPIDER_EYE,
                Material.FERMENTED_SPIDER_EYE,
                Material.PUFFERFISH,
                Material.POISONOUS_POTATO
        );

        addSecondaryRecipe(
                "pyrokinesis_s_gene_recipe",
                "pyrokinesis",
                "Pyrokinesis",
                Material.BLAZE_POWDER,
                Material.BLAZE_ROD,
                Material.MAGMA_CREAM,
                Material.FIRE_CHARGE
        );

        addSecondaryRecipe(
                "hydrokinesis_s_gene_recipe",
                "hydrokinesis",
                "Hydrokinesis",
                Material.PRISMARINE_SHARD,
                Material.NAUTILUS_SHELL,
                Material.KELP,
                Material.HEART_OF_THE_SEA
        );

        addSecondaryRecipe(
                "light_s_gene_recipe",
                "light",
                "Light",
                Material.GLOWSTONE_DUST,
                Material.TORCH,
                Material.AMETHYST_SHARD,
                Material.GLOWSTONE
        );

        addSecondaryRecipe(
                "crystal_s_gene_recipe",
                "crystal_manipulation",
                "Crystal",
                Material.AMETHYST_SHARD,
                Material.QUARTZ,
                Material.DIAMOND,
                Material.AMETHYST_BLOCK
        );
    }

    /**
     * Layout: A in all four corners, B top middle, C left and right middle, D bottom middle,
     * golden apple in the center. Example: the strength call needs four blaze rods, rotten flesh
     * above, bones on both sides and an iron ingot below, and yields a "Strength S Gene" storing
     * "super_strength".
     */
    private void addSecondaryRecipe(
            String recipeKey,
            String powerId,
            String displayName,
            Material ingredientA,
            Material ingredientB,
            Material ingredientC,
            Material ingredientD
    ) {
        NamespacedKey key = new NamespacedKey(plugin, recipeKey);

        addRecipe(
                key,
                createSpecificGene(powerId, displayName, 1),
                "ABA",
                "CGC",
                "ADA",
                recipe -> {
                    recipe.setIngredient('A', ingredientA);
                    recipe.setIngredient('B', ingredientB);
                    recipe.setIngredient('C', ingredientC);
                    recipe.setIngredient('D', ingredientD);
                    recipe.setIngredient('G', Material.GOLDEN_APPLE);
                }
        );
    }

    private void addRecipe(
            NamespacedKey key,
            ItemStack result,
            String row1,
            String row2,
            String row3,
            RecipeEditor editor
    ) {
        // Removing first lets a repeated registration under the same key replace the old recipe
        // instead of clashing with it.
        plugin.getServer().removeRecipe(key);

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // The shape must be set before the editor runs, because setIngredient rejects symbols that
        // do not appear in the shape.
        recipe.shape(row1, row2, row3);
        editor.apply(recipe);
        plugin.getServer().addRecipe(recipe);
    }

    /**
     * Single-method interface, so each recipe's ingredient mapping can be passed as a lambda.
     */
    private interface RecipeEditor {
        void apply(ShapedRecipe recipe);
    }
}
