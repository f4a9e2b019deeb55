/*
 * Ties each player's "energy" weapon to the energy ring they carry. While the ring is held, a
 * sneaking left-click swaps the player's current energy weapon for a new random one, limited by a
 * short debounce and a 30-second cooldown. Each energy weapon is marked in its persistent data
 * with a flag, the owning player's UUID and its type. The event handlers use those marks to keep
 * the weapon out of containers and the world and away from other players. Most handlers then
 * schedule enforceRingBinding for the next tick, which leaves at most one owned weapon and only
 * while a ring is present.
 */
package org.example.listener;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.SerumPlugin;
import org.example.item.EnergyRingItem;

public final class EnergyRingListener implements Listener {

    /**
     * Time in milliseconds between accepted rerolls for one player, measured from the last
     * accepted reroll.
     */
    private static final long REROLL_CD_MS = 30_000;
    /**
     * One sneaking left-click can reach both onInteract and onAnimation, so a second trigger
     * within 200 ms of the first is dropped before the cooldown is checked or a message is sent.
     */
    private static final long TRIGGER_DEBOUNCE_MS = 200;

    /**
     * Pre-filter for isEnergyItem: an item is only treated as an energy weapon if its material is
     * listed here, so every material that createEnergyItem can produce must appear in this set.
     */
    private static final Set<Material> VALID_BASES = Set.of(
            Material.NETHERITE_SWORD,
            Material.BOW,
            Material.NETHERITE_AXE,
            Material.NETHERITE_PICKAXE,
            Material.NETHERITE_SHOVEL,
            Material.NETHERITE_HOE,
            Material.TRIDENT,
            Material.NETHERITE_SPEAR
    );

    private final SerumPlugin plugin;
    private final EnergyRingItem ringItem;

    /**
     * Marks an energy weapon with the byte 1; isEnergyItem accepts no other value.
     */
    private final NamespacedKey weaponKey;
    /**
     * Holds the owning player's UUID as a string, which ownsItem compares against the acting
     * player.
     */
    private final NamespacedKey ownerKey;
    /**
     * Holds the EnergyType constant name; only createEnergyItem writes it in this class.
     */
    private final NamespacedKey typeKey;

    /**
     * Per player UUID, the System.currentTimeMillis value of the last reroll that passed the
     * cooldown.
     */
    private final HashMap<UUID, Long> rerollCooldowns = new HashMap<>();
    /**
     * Per player UUID, the time of the last trigger that passed the debounce, whether or not the
     * cooldown then allowed a reroll.
     */
    private final HashMap<UUID, Long> triggerDebounce = new HashMap<>();

    public EnergyRingListener(SerumPlugin plugin, EnergyRingItem ringItem) {
        this.plugin = plugin;
        this.ringItem = ringItem;
        this.weaponKey = new NamespacedKey(plugin, "energy_weapon");
        this.ownerKey = new NamespacedKey(plugin, "energy_owner");
        this.typeKey = new NamespacedKey(plugin, "energy_type");
    }

    /**
     * Cancelling the click when a reroll is attempted stops the left-click from also acting on a
     * block or in the air.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Action action = event.getAction();

        if (action != Action.LEFT_CLICK_AIR && action != Action.LEFT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();

        if (!player.isSneaking()) {
            return;
        }

        if (!hasRingInHands(player)) {
            return;
        }

        event.setCancelled(true);
        tryReroll(player);
    }

    /**
     * Catches the arm swing from a left-click, which reaches this handler even where onInteract's
     * click does not; the trigger debounce keeps both paths from counting twice.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAnimation(PlayerAnimationEvent event) {
        Player player = event.getPlayer();

        if (!player.isSneaking()) {
            return;
        }

        if (!hasRingInHands(player)) {
            return;
        }

        tryReroll(player);
    }

    /**
     * Dropping the ring purges all of the player's energy items, and a binding check runs on the
     * next tick once the drop has happened. Dropping an energy weapon deletes the dropped entity
     * and clears any other energy weapons from the inventory.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        ItemStack dropped = event.getItemDrop().getItemStack();
        Player player = event.getPlayer();

        if (ringItem.isEnergyRing(dropped)) {
            removeAllEnergyItems(player);
            Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(player));
            return;
        }

        if (isEnergyItem(dropped)) {
            event.getItemDrop().remove();
            removeEnergyItemsFromInventory(player);
        }
    }

    /**
     * Rings are let through untouched. For any other energy weapon, a player who is not its owner
     * cannot pick it up, and the item entity is deleted so it does not stay in the world.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        ItemStack item = event.getItem().getItemStack();

        if (!isEnergyItem(item) || ringItem.isEnergyRing(item)) {
            return;
        }

        if (!ownsItem(player, item)) {
            event.setCancelled(true);
            event.getItem().remove();
        }
    }

    /**
     * The swap is applied after handlers run, so the binding check is deferred one tick to see the
     * new hand contents.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHeld(PlayerItemHeldEvent event) {
        Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(event.getPlayer()));
    }

    /**
     * Runs at once rather than on the next tick, because the player is leaving.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onQuit(PlayerQuitEvent event) {
        enforceRingBinding(event.getPlayer());
    }

    /**
     * No ignoreCancelled here, so the purge runs even if another plugin cancelled the death.
     * Energy weapons are removed from the drop list, then from the inventory and from any owned
     * item entities already in the world.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        event.getDrops().removeIf(this::isEnergyItem);

        removeAllEnergyItems(player);
    }

    /**
     * Three checks, in order, block an energy weapon from leaving the player's inventory: a click
     * in any non-player inventory that involves one (as the current item, on the cursor or on the
     * pressed hotbar key), a shift-click move of one, and one held on the cursor while a container
     * other than the player's own crafting grid is open. Every path schedules a binding check for
     * the next tick, after the click's result is applied.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack current = event.getCurrentItem();
        ItemStack cursor = event.getCursor();
        Inventory clicked = event.getClickedInventory();
        Inventory top = event.getView().getTopInventory();

        boolean currentEnergyWeapon = isEnergyItem(current);
        boolean cursorEnergyWeapon = isEnergyItem(cursor);
        // getHotbarButton is -1 unless a number key was used, so the slot lookup only happens for
        // number-key swaps, which can move a hotbar item into the clicked slot.
        boolean hotbarEnergyWeapon = event.getHotbarButton() >= 0
                && isEnergyItem(player.getInventory().getItem(event.getHotbarButton()));

        if (clicked != null && clicked.getType() != InventoryType.PLAYER) {
            if (currentEnergyWeapon || cursorEnergyWeapon || hotbarEnergyWeapon) {
                event.setCancelled(true);
                Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(player));
                return;
            }
        }

        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            if (currentEnergyWeapon) {
                event.setCancelled(true);
                Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(player));
                return;
            }
        }

        // The plain player inventory view has a CRAFTING top inventory, so this only blocks a
        // cursor-held weapon while some other container is open.
        if (top.getType() != InventoryType.CRAFTING) {
            if (cursorEnergyWeapon) {
                event.setCancelled(true);
                Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(player));
                return;
            }
        }

        Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(player));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack oldCursor = event.getOldCursor();

        if (!isEnergyItem(oldCursor)) {
            return;
        }

        // Raw slots below the top inventory's size belong to the top inventory. For example, with
        // a 27-slot chest open, raw slot 26 is in the chest and 27 is in the player's inventory.
        int topSize = event.getView().getTopInventory().getSize();

        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topSize && event.getView().getTopInventory().getType() != InventoryType.CRAFTING) {
                event.setCancelled(true);
                Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(player));
                return;
            }
        }

        Bukkit.getScheduler().runTask(plugin, () -> enforceRingBinding(player));
    }

    /**
     * Only players who own the weapon can use it. An owner without a ring has the use cancelled
     * and all of their energy items purged.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUse(PlayerInteractEvent event) {
        ItemStack item = event.getItem();

        if (!isEnergyItem(item)) {
            return;
        }

        Player player = event.getPlayer();

        if (!ownsItem(player, item)) {
            event.setCancelled(true);
            return;
        }

        if (!hasRing(player)) {
            event.setCancelled(true);
            removeAllEnergyItems(player);
        }
    }

    /**
     * Shooting needs both ownership and a ring; otherwise the shot is cancelled and the shooter's
     * energy items are purged. Arrows from an allowed shot cannot be picked up, so no arrows can
     * be gathered from an energy bow.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        ItemStack bow = event.getBow();

        if (!isEnergyItem(bow)) {
            return;
        }

        if (!ownsItem(player, bow) || !hasRing(player)) {
            event.setCancelled(true);
            removeAllEnergyItems(player);
            return;
        }

        if (event.getProjectile() instanceof AbstractArrow arrow) {
            arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
        }
    }

    /**
     * Only the main hand is checked, so right-clicking an entity while holding someone else's
     * energy weapon there is cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUseWrongOwner(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        ItemStack held = player.getInventory().getItemInMainHand();

        if (!isEnergyItem(held)) {
            return;
        }

        if (!ownsItem(player, held)) {
            event.setCancelled(true);
        }
    }

    /**
     * The debounce is stored before the cooldown check, so a rejected attempt still starts a new
     * debounce window. Example: last reroll at 10,000 ms and now 22,500 ms gives remain = 30,000 -
     * 12,500 = 17,500, shown as "17.5s". With no entry, lastUse defaults to 0, so the first reroll
     * is always allowed.
     */
    private void tryReroll(Player player) {
        long now = System.currentTimeMillis();

        long lastTrigger = triggerDebounce.getOrDefault(player.getUniqueId(), 0L);
        if (now - lastTrigger < TRIGGER_DEBOUNCE_MS) {
            return;
        }

        triggerDebounce.put(player.getUniqueId(), now);

        long lastUse = rerollCooldowns.getOrDefault(player.getUniqueId(), 0L);
        long remain = REROLL_CD_MS - (now - lastUse);

        if (remain > 0) {
            player.sendMessage(color("&d[Energy Ring] &cReroll cooldown: &f"
                    + String.format("%.1fs", remain / 1000.0)));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8F, 0.8F);
            return;
        }

        rerollCooldowns.put(player.getUniqueId(), now);
        rerollEnergyItem(player);
    }

    /**
     * Existing energy weapons are cleared before the new one is added, so the player ends with a
     * single energy weapon.
     */
    private void rerollEnergyItem(Player player) {
        removeEnergyItemsFromInventory(player);

        ItemStack newItem = rollEnergyItem(player);
        addEnergyItem(player, newItem);

        player.sendMessage(color("&d[Energy Ring] &fRerolled into &e" + plainName(newItem) + "&f."));
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.0F, 1.6F);
    }

    /**
     * Each of the ten types has the same 1-in-10 chance, so a pickaxe or a trident, each with two
     * variants, comes up 2 times in 10.
     */
    private ItemStack rollEnergyItem(Player player) {
        EnergyType[] types = EnergyType.values();
        EnergyType type = types[ThreadLocalRandom.current().nextInt(types.length)];

        return createEnergyItem(player, type);
    }

    /**
     * SILK_PICKAXE and FORTUNE_PICKAXE share a material, as do the two trident types; the variants
     * differ only in enchantments and in the stored type name.
     */
    private ItemStack createEnergyItem(Player player, EnergyType type) {
        ItemStack item = switch (type) {
            case SWORD -> new ItemStack(Material.NETHERITE_SWORD);
            case BOW -> new ItemStack(Material.BOW);
            case AXE -> new ItemStack(Material.NETHERITE_AXE);
            case SILK_PICKAXE, FORTUNE_PICKAXE -> new ItemStack(Material.NETHERITE_PICKAXE);
            case SHOVEL -> new ItemStack(Material.NETHERITE_SHOVEL);
            case HOE -> new ItemStack(Material.NETHERITE_HOE);
            case SPEAR -> new ItemStack(Material.NETHERITE_SPEAR);
            case RIPTIDE_TRIDENT, CHANNELING_TRIDENT -> new ItemStack(Material.TRIDENT);
        };

        ItemMeta meta = item.getItemMeta();

        // If the meta is null, no display name or persistent tags are written, and isEnergyItem
        // will not recognise the result.
        if (meta != null) {
            meta.setDisplayName(color("&bEnergy " + type.display));
            meta.setUnbreakable(true);

            meta.getPersistentDataContainer().set(weaponKey, PersistentDataType.BYTE, (byte) 1);
            meta.getPersistentDataContainer().set(ownerKey, PersistentDataType.STRING, player.getUniqueId().toString());
            meta.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, type.name());

            item.setItemMeta(meta);
        }

        applyMaxEnchants(item, type);

        return item;
    }

    /**
     * addUnsafeEnchantment is used for every entry, so levels and combinations are applied without
     * the normal enchantment checks.
     */
    private void applyMaxEnchants(ItemStack item, EnergyType type) {
        switch (type) {
            case SWORD -> {
                item.addUnsafeEnchantment(Enchantment.SHARPNESS, 5);
                item.addUnsafeEnchantment(Enchantment.LOOTING, 3);
                item.addUnsafeEnchantment(Enchantment.FIRE_ASPECT, 2);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                item.addUnsafeEnchantment(Enchantment.SWEEPING_EDGE, 3);
            }

            case BOW -> {
                item.addUnsafeEnchantment(Enchantment.POWER, 5);
                item.addUnsafeEnchantment(Enchantment.FLAME, 1);
                item.addUnsafeEnchantment(Enchantment.PUNCH, 2);
                item.addUnsafeEnchantment(Enchantment.INFINITY, 1);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
            }

            case AXE -> {
                item.addUnsafeEnchantment(Enchantment.SHARPNESS, 5);
                item.addUnsafeEnchantment(Enchantment.EFFICIENCY, 5);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
            }

            case SILK_PICKAXE -> {
                item.addUnsafeEnchantment(Enchantment.EFFICIENCY, 5);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
            }

            case FORTUNE_PICKAXE -> {
                item.addUnsafeEnchantment(Enchantment.EFFICIENCY, 5);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                item.addUnsafeEnchantment(Enchantment.FORTUNE, 3);
            }

            case SHOVEL -> {
                item.addUnsafeEnchantment(Enchantment.EFFICIENCY, 5);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
            }

            case HOE -> {
                item.addUnsafeEnchantment(Enchantment.EFFICIENCY, 5);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                item.addUnsafeEnchantment(Enchantment.FORTUNE, 3);
            }

            case SPEAR -> {
                item.addUnsafeEnchantment(Enchantment.SHARPNESS, 5);
                item.addUnsafeEnchantment(Enchantment.LOOTING, 3);
                item.addUnsafeEnchantment(Enchantment.FIRE_ASPECT, 2);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                item.addUnsafeEnchantment(Enchantment.LUNGE, 3);
            }

            case RIPTIDE_TRIDENT -> {
                item.addUnsafeEnchantment(Enchantment.IMPALING, 5);
                item.addUnsafeEnchantment(Enchantment.RIPTIDE, 3);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
            }

            case CHANNELING_TRIDENT -> {
                item.addUnsafeEnchantment(Enchantment.IMPALING, 5);
                item.addUnsafeEnchantment(Enchantment.CHANNELING, 1);
                item.addUnsafeEnchantment(Enchantment.LOYALTY, 3);
                item.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
                item.addUnsafeEnchantment(Enchantment.MENDING, 1);
            }
        }
    }

    /**
     * addItem returns the stacks it could not place, keyed by argument index; if anything is left
     * over, the item is dropped at the player's feet.
     */
    private void addEnergyItem(Player player, ItemStack item) {
        PlayerInventory inv = player.getInventory();

        HashMap<Integer, ItemStack> overflow = inv.addItem(item);

        if (!overflow.isEmpty()) {
            player.getWorld().dropItem(player.getLocation(), item);
        }
    }

    /**
     * Scans every slot index of the player inventory and empties each one holding an energy
     * weapon, whoever owns it.
     */
    private void removeEnergyItemsFromInventory(Player player) {
        PlayerInventory inv = player.getInventory();

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack stack = inv.getItem(i);

            if (isEnergyItem(stack)) {
                inv.setItem(i, null);
            }
        }
    }

    /**
     * Besides the inventory, every item entity in the player's world is checked; only energy
     * weapons owned by this player are removed, so other players' dropped weapons are left alone.
     */
    private void removeAllEnergyItems(Player player) {
        removeEnergyItemsFromInventory(player);

        for (Item nearby : player.getWorld().getEntitiesByClass(Item.class)) {
            ItemStack stack = nearby.getItemStack();

            if (isEnergyItem(stack) && ownsItem(player, stack)) {
                nearby.remove();
            }
        }
    }

    /**
     * Without a ring, everything is purged. With a ring, weapons owned by someone else are
     * cleared, and only the first owned weapon in slot order is kept. Example: owned weapons in
     * slots 3 and 7 give count 1 at slot 3 (kept) and count 2 at slot 7 (cleared).
     */
    private void enforceRingBinding(Player player) {
        if (!hasRing(player)) {
            removeAllEnergyItems(player);
            return;
        }

        int count = 0;
        PlayerInventory inv = player.getInventory();

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack stack = inv.getItem(i);

            if (!isEnergyItem(stack)) {
                continue;
            }

            if (!ownsItem(player, stack)) {
                inv.setItem(i, null);
                continue;
            }

            count++;

            if (count > 1) {
                inv.setItem(i, null);
            }
        }
    }

    /**
     * Searches the whole inventory contents and then both hands, so the ring counts wherever it is
     * carried.
     */
    private boolean hasRing(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (ringItem.isEnergyRing(item)) {
                return true;
            }
        }

        return ringItem.isEnergyRing(player.getInventory().getItemInOffHand())
                || ringItem.isEnergyRing(player.getInventory().getItemInMainHand());
    }

    /**
     * Reroll triggers need the ring held in either hand, not just carried.
     */
    private boolean hasRingInHands(Player player) {
        return ringItem.isEnergyRing(player.getInventory().getItemInMainHand())
                || ringItem.isEnergyRing(player.getInventory().getItemInOffHand());
    }

    /**
     * Rejects null, air and any material outside VALID_BASES before reading meta, then requires
     * the weapon marker to equal 1. A tool with some other byte under the key, or with no key, is
     * not an energy weapon.
     */
    private boolean isEnergyItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }

        if (!VALID_BASES.contains(item.getType())) {
            return false;
        }

        if (!item.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return false;
        }

        Byte marker = meta.getPersistentDataContainer().get(weaponKey, PersistentDataType.BYTE);

        return marker != null && marker == (byte) 1;
    }

    /**
     * Ownership implies being an energy weapon; a missing owner tag counts as not owned. The check
     * is an exact match on the UUID string.
     */
    private boolean ownsItem(Player player, ItemStack item) {
        if (!isEnergyItem(item)) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return false;
        }

        String owner = meta.getPersistentDataContainer().get(ownerKey, PersistentDataType.STRING);

        return owner != null && owner.equals(player.getUniqueId().toString());
    }

    /**
     * Turns section signs back into ampersands, then strips each two-character colour or format
     * code. Example: "§bEnergy Sword" becomes "&bEnergy Sword" and then "Energy Sword". Returns
     * "Energy Item" when there is no meta or name.
     */
    private String plainName(ItemStack item) {
        if (item == null || !item.hasItemMeta() || item.getItemMeta() == null) {
            return "Energy Item";
        }

        String name = item.getItemMeta().getDisplayName();

        if (name == null) {
            return "Energy Item";
        }

        return name
                .replace("§", "&")
                .replaceAll("&[0-9a-fk-or]", "");
    }

    /**
     * Turns every ampersand into a section sign, so the "&x" codes in messages and names display
     * as colours; a literal ampersand in the text is converted too.
     */
    private String color(String s) {
        return s.replace("&", "§");
    }

    /**
     * display is shown after "Energy " in the weapon's name, while name() is what gets stored
     * under typeKey.
     */
    private enum EnergyType {
        SWORD("Sword"),
        BOW("Bow"),
        AXE("Axe"),
        SILK_PICKAXE("Silk Pickaxe"),
        FORTUNE_PICKAXE("Fortune Pickaxe"),
        SHOVEL("Shovel"),
        HOE("Hoe"),
        SPEAR("Spear"),
        RIPTIDE_TRIDENT("Riptide Trident"),
        CHANNELING_TRIDENT("Channeling Trident");

        private final String display;

        EnergyType(String display) {
            this.display = display;
        }
    }
}
