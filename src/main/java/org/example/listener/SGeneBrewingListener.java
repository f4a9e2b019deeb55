/*
 * Runs a custom ten-second brew in brewing stands when a gene item sits in the ingredient slot
 * above three awkward potions. A click in a stand's inventory schedules tryStartBrew, which sorts
 * the ingredient into one of four brew types and checks the bottles. It then marks the stand as
 * busy in a shared set and starts a once-per-second timer. The timer counts down to the first
 * viewer, re-checks the ingredient and bottles, and then fills all three bottle slots with the
 * matching item. It uses up one ingredient and clears the busy mark. If a re-check fails,
 * finishFail clears the mark and reports the cancellation.
 */
package org.example.listener;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.SerumPlugin;
import org.example.item.PowerCleanserItem;
import org.example.item.PowerEnhancerItem;
import org.example.item.SGeneItem;
import org.example.item.SecondarySerumItem;
import org.example.item.SerumItem;

public final class SGeneBrewingListener implements Listener {

    private final SerumPlugin plugin;
    private final SGeneItem geneItem;
    private final SerumItem serumItem;
    private final PowerCleanserItem cleanserItem;
    private final PowerEnhancerItem enhancerItem;
    private final SecondarySerumItem secondarySerumItem;

    /**
     * Holds "world:x:y:z" keys of stands with a brew running. A key is added when a brew starts
     * and removed on success or in finishFail, so each stand runs at most one brew at a time.
     */
    private final Set<String> activeBrews = new HashSet<>();

    public SGeneBrewingListener(SerumPlugin plugin,
                                SGeneItem geneItem,
                                SerumItem serumItem,
                                PowerCleanserItem cleanserItem,
                                PowerEnhancerItem enhancerItem,
                                SecondarySerumItem secondarySerumItem) {
        this.plugin = plugin;
        this.geneItem = geneItem;
        this.serumItem = serumItem;
        this.cleanserItem = cleanserItem;
        this.enhancerItem = enhancerItem;
        this.secondarySerumItem = secondarySerumItem;
    }

    @EventHandler
    public void onBrewingStandClick(InventoryClickEvent event) {
        if (!(event.getInventory() instanceof BrewerInventory inv)) {
            return;
        }
        if (!(inv.getHolder() instanceof BrewingStand stand)) {
            return;
        }

        // The click has not yet changed the inventory when the event fires, so the check waits two
        // ticks.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> tryStartBrew(inv, stand), 2L);
    }

    private void tryStartBrew(BrewerInventory inv, BrewingStand stand) {
        // A stand at 10, 64, -3 in "world" gets the key "world:10:64:-3".
        String standKey = stand.getWorld().getName() + ":" + stand.getX() + ":" + stand.getY() + ":" + stand.getZ();
        if (activeBrews.contains(standKey)) return;

        ItemStack ingredient = inv.getIngredient();
        if (ingredient == null) return;

        BrewType type;
        String secondaryPowerId = null;
        String secondaryDisplayName = null;
        // The gene checks run in a fixed order, and the first predicate that matches picks the
        // brew type.
        if (geneItem.isSGene(ingredient)) {
            type = BrewType.SERUM;
        } else if (geneItem.isReverseGene(ingredient)) {
            type = BrewType.CLEANSER;
        } else if (geneItem.isEnhancedGene(ingredient)) {
            type = BrewType.ENHANCER;
        } else if (geneItem.isSpecificGene(ingredient)) {
            type = BrewType.SECONDARY_SERUM;
            secondaryPowerId = geneItem.getSpecificGenePowerId(ingredient);
            secondaryDisplayName = geneItem.getSpecificGeneDisplayName(ingredient);
            // A specific gene with no power id or no display name cannot build a secondary serum,
            // so no brew starts.
            if (secondaryPowerId == null || secondaryDisplayName == null) {
                return;
            }
        } else {
            return;
        }

        // All three bottle slots must hold awkward potions, so a single empty or different slot
        // prevents the start.
        for (int i = 0; i < 3; i++) {
            ItemStack bottle = inv.getItem(i);
            if (!isAwkward(bottle)) return;
        }

        activeBrews.add(standKey);
        stand.getWorld().playSound(stand.getLocation(), Sound.BLOCK_BREWING_STAND_BREW, 1.0f, 1.0f);

        // Only the first viewer at brew start gets messages. The value is null when nobody is
        // viewing or the first viewer is not a player.
        Player viewer = inv.getViewers().isEmpty() || !(inv.getViewers().get(0) instanceof Player p) ? null : p;

        // secondaryPowerId and secondaryDisplayName are reassigned above, so the anonymous
        // runnable needs these single-assignment copies.
        BrewType finalType = type;
        String finalSecondaryPowerId = secondaryPowerId;
        String finalSecondaryDisplayName = secondaryDisplayName;

        // Ticks once per second: a 10 second countdown, then the ingredients are re-checked and the result is placed
        new BukkitRunnable() {
            // The timer starts with no delay and repeats every 20 ticks. Runs with 10 down to 1
            // show the countdown, and the eleventh run, about ten seconds in, finishes the brew.
            int secondsLeft = 10;

            @Override
            public void run() {
                if (secondsLeft > 0) {
                    if (viewer != null && viewer.isOnline()) {
                        viewer.sendActionBar(Component.text("§dBrewing gene... §f" + secondsLeft + "s"));
                    }
                    // The bubble sound plays at 10, 5, 3, 2 and 1 seconds left.
                    if (secondsLeft == 10 || secondsLeft == 5 || secondsLeft <= 3) {
                        stand.getWorld().playSound(stand.getLocation(), Sound.BLOCK_BUBBLE_COLUMN_BUBBLE_POP, 0.6f, 1.2f);
                    }
                    secondsLeft--;
                    return;
                }

                ItemStack currentIngredient = inv.getIngredient();
                if (currentIngredient == null) {
                    finishFail(standKey, viewer);
                    cancel();
                    return;
                }

                // The ingredient may have been swapped during the countdown. It must still pass
                // the same type check and report the same specific-gene power id as at start. For
                // non-secondary types, that id is compared against null.
                if (!stillMatches(finalType, currentIngredient)
                        || !Objects.equals(finalSecondaryPowerId, geneItem.getSpecificGenePowerId(currentIngredient))) {
                    finishFail(standKey, viewer);
                    cancel();
                    return;
                }

                // Bottles are checked again because players can take or replace them while the
                // countdown runs.
                for (int i = 0; i < 3; i++) {
                    ItemStack bottle = inv.getItem(i);
                    if (!isAwkward(bottle)) {
                        finishFail(standKey, viewer);
                        cancel();
                        return;
                    }
                }

                ItemStack result;
                if (finalType == BrewType.SERUM) {
                    result = serumItem.create(1);
                } else if (finalType == BrewType.CLEANSER) {
                    result = cleanserItem.create(1);
                } else if (finalType == BrewType.ENHANCER) {
                    result = enhancerItem.create(1);
                } else {
                    result = secondarySerumItem.create(finalSecondaryPowerId, finalSecondaryDisplayName, 1);
                }

                for (int i = 0; i < 3; i++) {
                    // Each slot gets its own clone, so the three results are separate stacks.
                    inv.setItem(i, result.clone());
                }

                // Exactly one ingredient is used up. A stack of 1 drops to 0, and then the slot is
                // cleared rather than left with an empty stack.
                currentIngredient.setAmount(currentIngredient.getAmount() - 1);
                if (currentIngredient.getAmount() <= 0) {
                    inv.setIngredient(null);
                } else {
                    inv.setIngredient(currentIngredient);
                }

                activeBrews.remove(standKey);
                if (viewer != null && viewer.isOnline()) {
                    viewer.sendActionBar(Component.text("§aGene brewing complete!"));
                }
                stand.getWorld().playSound(stand.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.6f);
                // Cancelling stops the repeating timer once the result is placed. Each failure
                // branch above also cancels after finishFail.
                cancel();
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Applies the same predicate that chose the brew type at start. The switch covers every enum
     * constant, so it needs no default.
     */
    private boolean stillMatches(BrewType type, ItemStack item) {
        return switch (type) {
            case SERUM -> geneItem.isSGene(item);
            case CLEANSER -> geneItem.isReverseGene(item);
            case ENHANCER -> geneItem.isEnhancedGene(item);
            case SECONDARY_SERUM -> geneItem.isSpecificGene(item);
        };
    }

    private void finishFail(String standKey, Player viewer) {
        activeBrews.remove(standKey);
        if (viewer != null && viewer.isOnline()) {
            viewer.sendActionBar(Component.text("§cGene brewing cancelled."));
        }
    }

    /**
     * Only plain potions with the AWKWARD base type count, so splash or lingering awkward potions
     * and empty slots are rejected.
     */
    private boolean isAwkward(ItemStack item) {
        if (item == null || item.getType() != Material.POTION) {
            return false;
        }
        if (!(item.getItemMeta() instanceof PotionMeta meta)) {
            return false;
        }
        return meta.getBasePotionType() == PotionType.AWKWARD;
    }

    private enum BrewType {
        SERUM,
        CLEANSER,
        ENHANCER,
        SECONDARY_SERUM
    }
}
