/*
 * Applies custom item models to flagged or specially named items in a player's inventory. Joining,
 * clicking, dragging, changing the held slot and interacting all trigger a scan of the main, armor
 * and extra slots. Most triggers defer the scan through the scheduler; interaction runs it at
 * once. For each item that has meta, a model id is chosen first from persistent data flags and
 * then from the display name, passed to ProjectSModels.set, and the changed meta is written back
 * onto the item.
 */
package org.example.listener;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.SerumPlugin;
import org.example.util.ProjectSModels;

public final class ProjectSItemTextureListener implements Listener {

    private final SerumPlugin plugin;
    private final NamespacedKey journalKey;
    private final NamespacedKey energyRingKey;

    public ProjectSItemTextureListener(SerumPlugin plugin) {
        this.plugin = plugin;
        this.journalKey = new NamespacedKey(plugin, "project_s_journal");
        this.energyRingKey = new NamespacedKey(plugin, "energy_ring");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The scan runs 20 ticks after the join, from the scheduler, rather than inside the join
        // event.
        Bukkit.getScheduler().runTaskLater(plugin, () -> textureInventory(event.getPlayer()), 20L);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // The click event fires before the inventory changes, so waiting one tick lets the scan
        // see the items in their new slots.
        Bukkit.getScheduler().runTaskLater(plugin, () -> textureInventory(player), 1L);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Bukkit.getScheduler().runTaskLater(plugin, () -> textureInventory(player), 1L);
    }

    @EventHandler
    public void onHeld(PlayerItemHeldEvent event) {
        // The held-slot event fires before the switch takes effect, so the scan is pushed one tick
        // later like the click and drag handlers.
        Bukkit.getScheduler().runTaskLater(plugin, () -> textureInventory(event.getPlayer()), 1L);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Unlike the other handlers, this one scans immediately and with no delay.
        textureInventory(event.getPlayer());
    }

    private void textureInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        for (ItemStack item : inventory.getContents()) {
            textureItem(item);
        }
        for (ItemStack item : inventory.getArmorContents()) {
            textureItem(item);
        }
        for (ItemStack item : inventory.getExtraContents()) {
            textureItem(item);
        }
    }

    private void textureItem(ItemStack item) {
        // Empty slots and items without meta have nothing to tag, so they are skipped.
        if (item == null || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        String modelId = getModelId(meta);
        if (modelId == null || modelId.isBlank()) return;

        // Bukkit hands out a copy from getItemMeta, so the item only changes once the edited meta
        // is set back on it.
        ProjectSModels.set(meta, modelId);
        item.setItemMeta(meta);
    }

    /**
     * Persistent flags win over the name: the journal flag is tried first, then the ring flag. A
     * flag counts only when its byte equals 1, and any other value falls through to the name
     * check.
     */
    private String getModelId(ItemMeta meta) {
        Byte journal = meta.getPersistentDataContainer().get(journalKey, PersistentDataType.BYTE);
        if (journal != null && journal == (byte) 1) return "project_s_journal";

        Byte ring = meta.getPersistentDataContainer().get(energyRingKey, PersistentDataType.BYTE);
        if (ring != null && ring == (byte) 1) return "energy_ring";

        if (!meta.hasDisplayName()) return null;

        // Colour codes are stripped and the name is lower-cased with Locale.ROOT, so matching
        // ignores formatting and the server's locale.
        String plainName = ChatColor.stripColor(meta.getDisplayName());
        if (plainName == null) return null;

        // Energy tools are recognised by their display name
        String name = plainName.toLowerCase(Locale.ROOT);
        // Names without "energy" never get a model. With it, the first matching word decides, e.g.
        // "Energy Crossbow" matches "bow" and gives energy_bow.
        if (!name.contains("energy")) return null;

        if (name.contains("sword")) return "energy_sword";
        if (name.contains("bow")) return "energy_bow";
        // "pickaxe" contains "axe", so it is excluded here: "Energy Pickaxe" skips this line and
        // returns energy_pickaxe on the next one.
        if (name.contains("axe") && !name.contains("pickaxe")) return "energy_axe";
        if (name.contains("pickaxe")) return "energy_pickaxe";
        if (name.contains("shovel")) return "energy_shovel";
        if (name.contains("hoe")) return "energy_hoe";
        if (name.contains("spear")) return "energy_spear";
        if (name.contains("trident") || name.contains("riptide") || name.contains("channeling")) return "energy_trident";

        return null;
    }
}
