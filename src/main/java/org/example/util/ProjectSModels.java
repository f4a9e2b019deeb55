/*
 * Helpers that set an item model in the "projects" namespace on item metadata and derive a gene
 * item's model name from a power id.
 */
package org.example.util;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;

public final class ProjectSModels {
    private ProjectSModels() {
    }

    public static void set(ItemMeta meta, String modelId) {
        // Null meta or a null or blank id leaves the meta unchanged.
        if (meta == null || modelId == null || modelId.isBlank()) return;
        meta.setItemModel(new NamespacedKey("projects", modelId));
    }

    /**
     * For example, "Speed" gives "speed_s_gene" and null gives "s_gene"; two ids map to shorter
     * names.
     */
    public static String specificGeneModel(String powerId) {
        if (powerId == null) return "s_gene";

        return switch (powerId.toLowerCase()) {
            case "super_strength" -> "strength_s_gene";
            case "crystal_manipulation" -> "crystal_s_gene";
            default -> powerId.toLowerCase() + "_s_gene";
        };
    }
}
