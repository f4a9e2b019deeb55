/*
 * Handles the admin command for the power plugin, which reloads config and gives items, and
 * inspects or edits a player's primary, secondary and stored powers. Every request passes one
 * permission gate and is then dispatched on its first argument to a handler that checks arguments
 * and resolves an online target player. Power changes use two collaborators: PowerManager supplies
 * each power's hooks, with onRemove and cleanup called before a change and onGrant and
 * applyPassives after it, and PlayerPowerManager holds the per-player data. Tab completion follows
 * the same argument positions.
 */
package org.example.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.example.SerumPlugin;
import org.example.data.PlayerPowerData;
import org.example.data.PlayerPowerManager;
import org.example.item.EnergyRingItem;
import org.example.item.PowerCleanserItem;
import org.example.item.PowerEnhancerItem;
import org.example.item.SGeneItem;
import org.example.item.SerumItem;
import org.example.power.ActivePower;
import org.example.power.PowerManager;
import org.example.service.StealPowerService;

/**
 * Keeps no mutable state of its own: the fields are final references set once, and all per-player
 * state is read from and written to PlayerPowerManager on each call.
 */
public final class SerumCommand implements CommandExecutor, TabCompleter {

    /**
     * Canonical give types, shown in the usage text and offered by tab completion; each entry
     * matches a case in handleGive, which also accepts extra aliases (such as "ring" or "s_gene")
     * that are left out of this list.
     */
    private static final List<String> GIVE_TYPES = List.of(
            "serum", "cleanser", "enhancer", "energyring",
            "sgene",
            "reversegene",
            "enhancedgene",
            "strengthgene",
            "speedgene",
            "shriekergene",
            "teleportationgene",
            "regenerationgene",
            "poisongene",
            "pyrokinesisgene",
            "hydrokinesisgene",
            "lightgene",
            "crystalgene"
    );

    /**
     * Power ids that setSecondaryPower accepts, compared after normalizePowerId, so the alias
     * "strength" passes as "super_strength".
     */
    private static final Set<String> ALLOWED_SECONDARY = Set.of(
            "super_strength",
            "speed",
            "shrieker",
            "teleportation",
            "regeneration",
            "poison",
            "pyrokinesis",
            "hydrokinesis",
            "light",
            "crystal_manipulation"
    );

    /**
     * Secondary suggestions for tab completion; "strength" is listed as an alias and normalizes to
     * "super_strength", so every entry here passes the ALLOWED_SECONDARY check.
     */
    private static final List<String> SECONDARY_TAB = List.of(
            "strength",
            "super_strength",
            "speed",
            "shrieker",
            "teleportation",
            "regeneration",
            "poison",
            "pyrokinesis",
            "hydrokinesis",
            "light",
            "crystal_manipulation"
    );

    /**
     * Source of the config read by prefix and configMessage, and reloaded by the reload
     * subcommand.
     */
    private final SerumPlugin plugin;
    private final SerumItem serumItem;
    private final PowerCleanserItem cleanserItem;
    private final PowerEnhancerItem enhancerItem;
    private final EnergyRingItem energyRingItem;
    private final SGeneItem sGeneItem;
    /**
     * PowerManager resolves a power id to its hooks and display name, PlayerPowerManager holds
     * which ids and levels each player has, and StealPowerService turns a selected stored power
     * into the active one.
     */
    private final PowerManager powerManager;
    private final PlayerPowerManager playerPowerManager;
    private final StealPowerService stealPowerService;

    public SerumCommand(SerumPlugin plugin,
                        SerumItem serumItem,
                        PowerCleanserItem cleanserItem,
                        PowerEnhancerItem enhancerItem,
                        EnergyRingItem energyRingItem,
                        SGeneItem sGeneItem,
                        PowerManager powerManager,
                        PlayerPowerManager playerPowerManager,
                        StealPowerService stealPowerService) {
        // Only stores the collaborators; no lookups or registration happen at construction.
        this.plugin = plugin;
        this.serumItem = serumItem;
        this.cleanserItem = cleanserItem;
        this.enhancerItem = enhancerItem;
        this.energyRingItem = energyRingItem;
        this.sGeneItem = sGeneItem;
        this.powerManager = powerManager;
        this.playerPowerManager = playerPowerManager;
        this.stealPowerService = stealPowerService;
    }

    /**
     * Every path returns true, so Bukkit never prints the plugin.yml usage; each handler sends its
     * own usage or error message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // One permission covers every subcommand, including reload and the read-only check and
        // stored views.
        if (!sender.hasPermission("serum.admin")) {
            sender.sendMessage(prefix() + configMessage("messages.no-permission"));
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Only the subcommand name is lowercased here; each handler decides how to treat its
        // remaining arguments, so player names are passed on as typed.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                // The config is reloaded first, so any later step that reads plugin config sees
                // the new values; recipes are registered again and player data is loaded
                // afterwards.
                plugin.reloadConfig();
                powerManager.reload();
                sGeneItem.registerRecipes();
                energyRingItem.registerRecipe();
                playerPowerManager.load();
                sender.sendMessage(prefix() + configMessage("messages.reload-success"));
                return true;
            }
            case "give" -> {
                return handleGive(sender, args);
            }
            case "check" -> {
                return handleCheck(sender, args);
            }
            case "clearpower" -> {
                return handleClearPrimary(sender, args);
            }
            case "clearsecondary" -> {
                return handleClearSecondary(sender, args);
            }
            case "setlevel" -> {
                return handleSetLevel(sender, args);
            }
            case "setpower" -> {
                return handleSetPower(sender, args);
            }
            case "stored" -> {
                return handleStored(sender, args);
            }
            case "selectstored" -> {
                return handleSelectStored(sender, args);
            }
            default -> {
                sendUsage(sender);
                return true;
            }
        }
    }

    // ─── GIVE ────────────────────────────────────────────────────────────────────

    private boolean handleGive(CommandSender sender, String[] args) {
        // Needs at least player and type, e.g. "give Steve serum"; amount is optional and defaults
        // to 1.
        if (args.length < 3) {
            sender.sendMessage(prefix() + "§eUsage: /projects give <player> <type> [amount]");
            sender.sendMessage(prefix() + "§7Types: §f" + String.join(", ", GIVE_TYPES));
            return true;
        }

        // Looks up an online player by exact name rather than by prefix, so a partial name or an
        // offline player reports player-not-found.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        String type = args[2].toLowerCase();
        int amount = 1;

        // The amount is parsed before the type is checked, so "give Steve bogus 0" reports
        // invalid-amount rather than the type list. Values below 1 are rejected, and numbers
        // beyond the int range throw NumberFormatException and get the same message.
        if (args.length >= 4) {
            try {
                amount = Integer.parseInt(args[3]);
                if (amount < 1) {
                    sender.sendMessage(prefix() + configMessage("messages.invalid-amount"));
                    return true;
                }
            } catch (NumberFormatException exception) {
                sender.sendMessage(prefix() + configMessage("messages.invalid-amount"));
                return true;
            }
        }

        // The type is lowercased, so "SGene" and "sgene" take the same branch.
        switch (type) {
            case "serum" -> {
                target.getInventory().addItem(serumItem.create(amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dS Serum §ato §e" + target.getName());
            }
            case "cleanser" -> {
                target.getInventory().addItem(cleanserItem.create(amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §bS Cleanser §ato §e" + target.getName());
            }
            case "enhancer" -> {
                target.getInventory().addItem(enhancerItem.create(amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §6S Enhancer §ato §e" + target.getName());
            }
            // Rings are built one at a time and added once each, so amount 3 makes three addItem
            // calls, while the other types pass the amount to a single create call.
            case "energyring", "ring" -> {
                for (int i = 0; i < amount; i++) {
                    target.getInventory().addItem(energyRingItem.createRing());
                }
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dEnergy Ring §ato §e" + target.getName());
            }
            case "sgene", "s_gene" -> {
                target.getInventory().addItem(sGeneItem.createSGene(amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dS Gene §ato §e" + target.getName());
            }
            case "reversegene", "reverse_gene", "reversesgene", "reverse_s_gene" -> {
                target.getInventory().addItem(sGeneItem.createReverseGene(amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §bReverse S Gene §ato §e" + target.getName());
            }
            case "enhancedgene", "enhanced_gene", "enhancedsgene", "enhanced_s_gene" -> {
                target.getInventory().addItem(sGeneItem.createEnhancedGene(amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §6Enhanced S Gene §ato §e" + target.getName());
            }
            // Each specific gene passes a power id, which is the id used elsewhere (e.g.
            // "super_strength") rather than the typed alias, together with a display name and the
            // amount.
            case "strengthgene", "strength_s_gene", "strengthsgene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("super_strength", "Strength", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dStrength S Gene §ato §e" + target.getName());
            }
            case "speedgene", "speed_s_gene", "speedsgene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("speed", "Speed", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dSpeed S Gene §ato §e" + target.getName());
            }
            case "shriekergene", "shrieker_s_gene", "shriekersgene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("shrieker", "Shrieker", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dShrieker S Gene §ato §e" + target.getName());
            }
            case "teleportationgene", "teleportation_s_gene", "teleportgene", "teleport_gene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("teleportation", "Teleportation", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dTeleportation S Gene §ato §e" + target.getName());
            }
            case "regenerationgene", "regeneration_s_gene", "regengene", "regen_gene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("regeneration", "Regeneration", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dRegeneration S Gene §ato §e" + target.getName());
            }
            case "poisongene", "poison_s_gene", "poison_gene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("poison", "Poison", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dPoison S Gene §ato §e" + target.getName());
            }
            case "pyrokinesisgene", "pyrokinesis_s_gene", "pyrogene", "pyro_gene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("pyrokinesis", "Pyrokinesis", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dPyrokinesis S Gene §ato §e" + target.getName());
            }
            case "hydrokinesisgene", "hydrokinesis_s_gene", "hydrogene", "hydro_gene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("hydrokinesis", "Hydrokinesis", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dHydrokinesis S Gene §ato §e" + target.getName());
            }
            case "lightgene", "light_s_gene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("light", "Light", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dLight S Gene §ato §e" + target.getName());
            }
            // The id here is "crystal_manipulation" while the display name is the shorter
            // "Crystal".
            case "crystalgene", "crystal_s_gene", "crystal_gene" -> {
                target.getInventory().addItem(sGeneItem.createSpecificGene("crystal_manipulation", "Crystal", amount));
                sender.sendMessage(prefix() + "§aGave §e" + amount + " §dCrystal S Gene §ato §e" + target.getName());
            }
            // An unknown type sends the same usage and type list as too few arguments, and nothing
            // is given.
            default -> {
                sender.sendMessage(prefix() + "§eUsage: /projects give <player> <type> [amount]");
                sender.sendMessage(prefix() + "§7Types: §f" + String.join(", ", GIVE_TYPES));
            }
        }

        // Reached after any branch of the switch, including the unknown-type one.
        return true;
    }

    // ─── CHECK ───────────────────────────────────────────────────────────────────

    private boolean handleCheck(CommandSender sender, String[] args) {
        // Prints one summary line for an online player: primary name and level, secondary name and
        // level, and the active power's name.
        if (args.length < 2) {
            sender.sendMessage(prefix() + "§eUsage: /projects check <player>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        // Data, active and secondary are read separately because the active and secondary values
        // come from resolver methods instead of the raw data.
        var dataOpt = playerPowerManager.getData(target.getUniqueId());
        var activeOpt = playerPowerManager.resolveActivePower(target.getUniqueId());
        var secondaryOpt = playerPowerManager.resolveSecondaryPower(target.getUniqueId());

        // Reports "no powers" when there is no data at all, or when there is neither a primary nor
        // a resolvable secondary; a player with only a secondary still gets the full line.
        if (dataOpt.isEmpty() || (!dataOpt.get().hasPrimaryPower() && secondaryOpt.isEmpty())) {
            sender.sendMessage(prefix() + "§e" + target.getName() + " has no powers.");
            return true;
        }

        PlayerPowerData data = dataOpt.get();

        // An unregistered primary id is shown raw as a fallback, while a player without a primary
        // shows "None".
        String primaryName = data.hasPrimaryPower()
                ? powerManager.getPower(data.getPrimaryPowerId())
                .map(power -> power.getDisplayName())
                .orElse(data.getPrimaryPowerId())
                : "None";

        // Active and secondary names fall back to "None" both when nothing is set and when the id
        // is not registered, because flatMap turns a failed power lookup into an empty Optional.
        String activeName = activeOpt
                .flatMap(active -> powerManager.getPower(active.powerId()).map(power -> power.getDisplayName()))
                .orElse("None");

        String secondaryName = secondaryOpt
                .flatMap(secondary -> powerManager.getPower(secondary.powerId()).map(power -> power.getDisplayName()))
                .orElse("None");

        // Secondary powers have no stored level, so the line shows Lv.1 when one resolves and Lv.0
        // otherwise; the primary level is printed as stored even when the primary shows "None".
        sender.sendMessage(prefix() +
                "§aPlayer: §e" + target.getName() +
                " §8| §aPrimary: §b" + primaryName + " §7Lv." + data.getPrimaryPowerLevel() +
                " §8| §aSecondary: §d" + secondaryName + " §7Lv." + (secondaryOpt.isPresent() ? "1" : "0") +
                " §8| §aActive: §b" + activeName);

        return true;
    }

    // ─── CLEAR PRIMARY ───────────────────────────────────────────────────────────

    private boolean handleClearPrimary(CommandSender sender, String[] args) {
        // Removes the primary power and any temporary override from an online player, with the
        // power's remove hooks running first.
        if (args.length < 2) {
            sender.sendMessage(prefix() + "§eUsage: /projects clearpower <player>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        var dataOpt = playerPowerManager.getData(target.getUniqueId());
        if (dataOpt.isEmpty() || !dataOpt.get().hasPrimaryPower()) {
            sender.sendMessage(prefix() + "§e" + target.getName() + " has no primary power.");
            return true;
        }

        // Id and level are read before anything is cleared, so onRemove gets the level the power
        // was held at.
        String primaryPowerId = dataOpt.get().getPrimaryPowerId();
        int primaryLevel = dataOpt.get().getPrimaryPowerLevel();
        // The override power's hooks run first, at its own override level, and then the primary's;
        // an override or primary id that is not registered skips its hooks but is still cleared
        // below.
        if (dataOpt.get().hasOverridePower()) {
            int overrideLevel = dataOpt.get().getOverridePowerLevel();
            powerManager.getPower(dataOpt.get().getOverridePowerId()).ifPresent(power -> {
                power.onRemove(target, overrideLevel);
                power.cleanup(target);
            });
        }
        powerManager.getPower(primaryPowerId).ifPresent(power -> {
            power.onRemove(target, primaryLevel);
            power.cleanup(target);
        });

        // The override is cleared together with the primary, so no override stays behind once the
        // player has no primary power.
        playerPowerManager.clearTemporaryOverride(target.getUniqueId());
        playerPowerManager.clearPrimaryPower(target.getUniqueId());
        sender.sendMessage(prefix() + "§aCleared primary power for §e" + target.getName());
        return true;
    }

    // ─── CLEAR SECONDARY ─────────────────────────────────────────────────────────

    private boolean handleClearSecondary(CommandSender sender, String[] args) {
        // Removes only the secondary slot; the primary and any override are not touched.
        if (args.length < 2) {
            sender.sendMessage(prefix() + "§eUsage: /projects clearsecondary <player>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        var secondaryOpt = playerPowerManager.resolveSecondaryPower(target.getUniqueId());
        if (secondaryOpt.isEmpty()) {
            sender.sendMessage(prefix() + "§e" + target.getName() + " has no secondary power.");
            return true;
        }

        ActivePower secondary = secondaryOpt.get();
        // Secondary powers are always treated as level 1, so the remove hook is called with 1.
        powerManager.getPower(secondary.powerId()).ifPresent(power -> {
            power.onRemove(target, 1);
            power.cleanup(target);
        });

        playerPowerManager.clearSecondaryPower(target.getUniqueId());
        sender.sendMessage(prefix() + "§aCleared secondary power for §e" + target.getName());

        return true;
    }

    // ─── SET LEVEL ───────────────────────────────────────────────────────────────

    private boolean handleSetLevel(CommandSender sender, String[] args) {
        // Changes only the primary power's level, and only to 1 or 2; the primary id stays the
        // same.
        if (args.length < 3) {
            sender.sendMessage(prefix() + "§eUsage: /projects setlevel <player> <1|2>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        int level;
        try {
            // A non-number such as "two" and an out-of-range value such as 3 both get the same "1
            // or 2" message.
            level = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(prefix() + "§cLevel must be 1 or 2.");
            return true;
        }

        if (level < 1 || level > 2) {
            sender.sendMessage(prefix() + "§cLevel must be 1 or 2.");
            return true;
        }

        var dataOpt = playerPowerManager.getData(target.getUniqueId());
        if (dataOpt.isEmpty() || !dataOpt.get().hasPrimaryPower()) {
            sender.sendMessage(prefix() + "§e" + target.getName() + " has no primary power.");
            return true;
        }

        String powerId = dataOpt.get().getPrimaryPowerId();
        int oldLevel = dataOpt.get().getPrimaryPowerLevel();

        // The power is removed at its old level before the new level is stored and granted, e.g.
        // going from 2 to 1 calls onRemove(2), cleanup, setPrimaryLevel(1), onGrant(1) and
        // applyPassives(1). Setting the current level again still runs the whole remove-and-grant
        // cycle.
        powerManager.getPower(powerId).ifPresent(power -> {
            power.onRemove(target, oldLevel);
            power.cleanup(target);
        });

        playerPowerManager.setPrimaryLevel(target.getUniqueId(), level);

        // The power is looked up again after the level is saved; if the id is not registered, only
        // the stored level changes and no hooks run.
        powerManager.getPower(powerId).ifPresent(power -> {
            power.onGrant(target, level);
            power.applyPassives(target, level);
        });

        sender.sendMessage(prefix() + "§aSet " + target.getName() + "'s primary power level to §e" + level + "§a.");
        return true;
    }

    // ─── SET POWER ───────────────────────────────────────────────────────────────

    private boolean handleSetPower(CommandSender sender, String[] args) {
        // All five arguments are required even for the secondary slot, whose level argument is
        // then ignored, e.g. "setpower Steve secondary speed 1".
        if (args.length < 5) {
            sender.sendMessage(prefix() + "§eUsage: /projects setpower <player> <primary|secondary> <power> <level>");
            sender.sendMessage(prefix() + "§7Secondary level is always 1.");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        String slot = args[2].toLowerCase();
        // Aliases such as "pyro" or "Strength" become registered ids before the lookup, so the
        // unknown-power message shows the normalized id.
        String powerId = normalizePowerId(args[3]);

        // The power is checked before the slot, so a bad slot with an unknown power reports the
        // unknown power first.
        if (powerManager.getPower(powerId).isEmpty()) {
            sender.sendMessage(prefix() + "§cUnknown power: §e" + powerId);
            return true;
        }

        if (slot.equals("primary")) {
            return setPrimaryPower(sender, target, powerId, args[4]);
        }

        if (slot.equals("secondary")) {
            return setSecondaryPower(sender, target, powerId);
        }

        sender.sendMessage(prefix() + "§cSlot must be primary or secondary.");
        return true;
    }

    /**
     * Replaces the primary in a fixed order: check the level, remove the old primary's effects,
     * evict a secondary that holds the same id, remove any override's effects, clear the override,
     * store the new primary, then grant it.
     */
    private boolean setPrimaryPower(CommandSender sender, Player target, String powerId, String levelRaw) {
        int level;
        try {
            level = Integer.parseInt(levelRaw);
        } catch (NumberFormatException e) {
            sender.sendMessage(prefix() + "§cLevel must be 1 or 2.");
            return true;
        }

        if (level < 1 || level > 2) {
            sender.sendMessage(prefix() + "§cLevel must be 1 or 2.");
            return true;
        }

        var oldData = playerPowerManager.getData(target.getUniqueId());
        // The old primary is removed at its own stored level even when the new id and level are
        // the same as the old ones.
        if (oldData.isPresent() && oldData.get().hasPrimaryPower()) {
            String oldPowerId = oldData.get().getPrimaryPowerId();
            int oldLevel = oldData.get().getPrimaryPowerLevel();

            powerManager.getPower(oldPowerId).ifPresent(oldPower -> {
                oldPower.onRemove(target, oldLevel);
                oldPower.cleanup(target);
            });
        }

        // Stops one power from holding both slots: if the new primary id matches the current
        // secondary, the secondary's hooks run at level 1 and the slot is cleared, and the sender
        // is told.
        if (oldData.isPresent()
                && oldData.get().hasSecondaryPower()
                && powerId.equalsIgnoreCase(oldData.get().getSecondaryPowerId())) {
            powerManager.getPower(oldData.get().getSecondaryPowerId()).ifPresent(power -> {
                power.onRemove(target, 1);
                power.cleanup(target);
            });

            playerPowerManager.clearSecondaryPower(target.getUniqueId());
            sender.sendMessage(prefix() + "§7Removed matching secondary power because it became primary.");
        }

        // Override data comes from the snapshot read before the secondary was cleared; its hooks
        // run at the override level before the override is dropped.
        if (oldData.isPresent() && oldData.get().hasOverridePower()) {
            int overrideLevel = oldData.get().getOverridePowerLevel();
            powerManager.getPower(oldData.get().getOverridePowerId()).ifPresent(power -> {
                power.onRemove(target, overrideLevel);
                power.cleanup(target);
            });
        }
        // Called whether or not an override exists, so the new primary never starts with an
        // override left over from before.
        playerPowerManager.clearTemporaryOverride(target.getUniqueId());
        playerPowerManager.setPrimaryPower(target.getUniqueId(), powerId, level);

        // handleSetPower has already checked that this id is registered, so the grant hooks and
        // the confirmation run here.
        powerManager.getPower(powerId).ifPresent(power -> {
            power.onGrant(target, level);
            power.applyPassives(target, level);

            sender.sendMessage(prefix() + "§aSet §e"
                    + target.getName()
                    + "§a primary power to §b"
                    + power.getDisplayName()
                    + " §aLevel §e"
                    + level
                    + "§a.");
        });

        return true;
    }

    /**
     * Unlike the primary path, a clash with the primary is refused rather than resolved, and the
     * secondary has no level of its own.
     */
    private boolean setSecondaryPower(CommandSender sender, Player target, String powerId) {
        // powerId is already normalized and lowercased, so the exact-match contains check covers
        // aliases such as "regen" and any casing.
        if (!ALLOWED_SECONDARY.contains(powerId)) {
            sender.sendMessage(prefix() + "§cThat power cannot be secondary yet: §e" + powerId);
            return true;
        }

        // Refuses a secondary that equals the current primary and names the power in the error;
        // nothing is changed in that case.
        var targetData = playerPowerManager.getData(target.getUniqueId());
        if (targetData.isPresent()
                && targetData.get().hasPrimaryPower()
                && powerId.equalsIgnoreCase(targetData.get().getPrimaryPowerId())) {
            String powerName = powerManager.getPower(powerId)
                    .map(power -> power.getDisplayName())
                    .orElse(powerId);

            sender.sendMessage(prefix() + "§cThat player already has §e"
                    + powerName
                    + " §cas their primary power.");
            return true;
        }

        // The current secondary, if any, has its hooks run at level 1 before the new id is stored;
        // choosing the same secondary again still runs them.
        var oldSecondary = playerPowerManager.resolveSecondaryPower(target.getUniqueId());
        oldSecondary.ifPresent(secondary ->
                powerManager.getPower(secondary.powerId()).ifPresent(power -> {
                    power.onRemove(target, 1);
                    power.cleanup(target);
                })
        );

        // Only the stored id is set; this method makes no onGrant or applyPassives call for the
        // new secondary.
        playerPowerManager.setSecondaryPower(target.getUniqueId(), powerId);

        powerManager.getPower(powerId).ifPresent(power -> {
            sender.sendMessage(prefix() + "§aSet §e"
                    + target.getName()
                    + "§a secondary power to §d"
                    + power.getDisplayName()
                    + " §aLevel §e1§a.");
        });

        return true;
    }

    // ─── STORED / SELECTSTORED ───────────────────────────────────────────────────

    private boolean handleStored(CommandSender sender, String[] args) {
        // Lists an online player's stored powers in order, marking the selected entry.
        if (args.length < 2) {
            sender.sendMessage(prefix() + "§eUsage: /projects stored <player>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        List<PlayerPowerData.StoredPowerEntry> stored =
                playerPowerManager.getStoredPowers(target.getUniqueId());

        // The selected index is zero-based and compared against the loop index; a value outside
        // the list's range marks no entry.
        int selected = playerPowerManager.getSelectedStoredIndex(target.getUniqueId());

        if (stored.isEmpty()) {
            sender.sendMessage(prefix() + "§e" + target.getName() + " has no stored powers.");
            return true;
        }

        sender.sendMessage(prefix() + "§aStored powers for §e" + target.getName() + "§a:");

        for (int i = 0; i < stored.size(); i++) {
            PlayerPowerData.StoredPowerEntry entry = stored.get(i);
            // A stored id that is not registered is listed under its raw id.
            String name = powerManager.getPower(entry.powerId())
                    .map(power -> power.getDisplayName())
                    .orElse(entry.powerId());

            String marker = i == selected ? " §6[selected]" : "";

            // Positions are shown from 1, so the entry at index 0 prints as "#1", which is the
            // number selectstored expects.
            sender.sendMessage("§7- #" + (i + 1) + " §b" + name + " §7Lv." + entry.level() + marker);
        }

        return true;
    }

    /**
     * Selects a stored power by the 1-based number shown by the stored subcommand and makes it the
     * active power.
     */
    private boolean handleSelectStored(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(prefix() + "§eUsage: /projects selectstored <player> <index>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(prefix() + configMessage("messages.player-not-found"));
            return true;
        }

        int index;
        try {
            // Turns the typed number into a list index, e.g. "3" becomes 2, which is valid only
            // when at least three powers are stored. "0" becomes -1 and is rejected below;
            // "-2147483648" wraps around to Integer.MAX_VALUE on the subtraction and fails the
            // upper bound check.
            index = Integer.parseInt(args[2]) - 1;
        } catch (NumberFormatException e) {
            sender.sendMessage(prefix() + "§cIndex must be a number.");
            return true;
        }

        List<PlayerPowerData.StoredPowerEntry> stored =
                playerPowerManager.getStoredPowers(target.getUniqueId());

        if (stored.isEmpty()) {
            sender.sendMessage(prefix() + "§cThat player has no stored powers.");
            return true;
        }

        // Both bounds are checked, so any result of the parse and the subtraction ends in either a
        // valid index or an error message.
        if (index < 0 || index >= stored.size()) {
            sender.sendMessage(prefix() + "§cInvalid stored power index.");
            return true;
        }

        // The index is saved before applySelectedAsActive is called.
        playerPowerManager.setSelectedStoredIndex(target.getUniqueId(), index);
        stealPowerService.applySelectedAsActive(target);

        // The confirmation uses the list read before the selection was applied.
        PlayerPowerData.StoredPowerEntry entry = stored.get(index);
        String name = powerManager.getPower(entry.powerId())
                .map(power -> power.getDisplayName())
                .orElse(entry.powerId());

        sender.sendMessage(prefix() + "§aSelected stored power §e#" + (index + 1) + " §b" + name + " §afor §e" + target.getName() + "§a.");

        return true;
    }

    // ─── TAB COMPLETE ────────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returns an empty list rather than null, so a sender without permission gets no
        // suggestions at all instead of Bukkit's default player-name list.
        List<String> list = new ArrayList<>();

        if (!sender.hasPermission("serum.admin")) {
            return list;
        }

        // copyPartialMatches adds the candidates that start with the typed text, ignoring case, so
        // "se" offers setlevel, setpower and selectstored.
        if (args.length == 1) {
            StringUtil.copyPartialMatches(args[0], List.of(
                    "give",
                    "reload",
                    "check",
                    "clearpower",
                    "clearsecondary",
                    "setlevel",
                    "setpower",
                    "stored",
                    "selectstored"
            ), list);
            return list;
        }

        // Every subcommand except reload takes a player name as its second argument, so online
        // names are offered for all of them.
        if (args.length == 2 && (
                args[0].equalsIgnoreCase("give")
                        || args[0].equalsIgnoreCase("check")
                        || args[0].equalsIgnoreCase("clearpower")
                        || args[0].equalsIgnoreCase("clearsecondary")
                        || args[0].equalsIgnoreCase("setlevel")
                        || args[0].equalsIgnoreCase("setpower")
                        || args[0].equalsIgnoreCase("stored")
                        || args[0].equalsIgnoreCase("selectstored")
        )) {
            var names = Bukkit.getOnlinePlayers().stream()
                    .map(player -> player.getName())
                    .toList();
            StringUtil.copyPartialMatches(args[1], names, list);
            return list;
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            StringUtil.copyPartialMatches(args[2], GIVE_TYPES, list);
            return list;
        }

        // Offers the same 1-or-2 range that handleSetLevel enforces.
        if (args.length == 3 && args[0].equalsIgnoreCase("setlevel")) {
            StringUtil.copyPartialMatches(args[2], List.of("1", "2"), list);
            return list;
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("setpower")) {
            StringUtil.copyPartialMatches(args[2], List.of("primary", "secondary"), list);
            return list;
        }

        // For the power argument, "secondary" gets the restricted SECONDARY_TAB list, while
        // "primary" and any other slot text get every registered id.
        if (args.length == 4 && args[0].equalsIgnoreCase("setpower")) {
            if (args[2].equalsIgnoreCase("secondary")) {
                StringUtil.copyPartialMatches(args[3], SECONDARY_TAB, list);
            } else {
                StringUtil.copyPartialMatches(args[3], powerManager.getRegisteredPowerIds(), list);
            }
            return list;
        }

        // Offers levels only for a known slot: 1 or 2 for primary, and only 1 for secondary, whose
        // level is ignored anyway; any other slot gets nothing.
        if (args.length == 5 && args[0].equalsIgnoreCase("setpower")) {
            if (args[2].equalsIgnoreCase("primary")) {
                StringUtil.copyPartialMatches(args[4], List.of("1", "2"), list);
            } else if (args[2].equalsIgnoreCase("secondary")) {
                StringUtil.copyPartialMatches(args[4], List.of("1"), list);
            }
            return list;
        }

        // Any argument position that is not listed above gets no suggestions.
        return list;
    }

    // ─── HELPERS ─────────────────────────────────────────────────────────────────

    private String normalizePowerId(String id) {
        // Maps shorthand names to registered ids without regard to case, e.g. "Pyro" becomes
        // "pyrokinesis" and "SuperStrength" becomes "super_strength".
        if (id.equalsIgnoreCase("strength") || id.equalsIgnoreCase("superstrength")) {
            return "super_strength";
        }

        if (id.equalsIgnoreCase("crystal")) {
            return "crystal_manipulation";
        }

        if (id.equalsIgnoreCase("regen")) {
            return "regeneration";
        }

        if (id.equalsIgnoreCase("pyro")) {
            return "pyrokinesis";
        }

        if (id.equalsIgnoreCase("hydro")) {
            return "hydrokinesis";
        }

        if (id.equalsIgnoreCase("teleport")) {
            return "teleportation";
        }

        // Every other input is only lowercased, so "LIGHT" becomes "light" and an unknown name
        // passes through to fail the registry lookup.
        return id.toLowerCase();
    }

    /**
     * Sent for an empty command and for an unknown subcommand.
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(prefix() + "§eUsage: /projects <give|reload|check|clearpower|clearsecondary|setlevel|setpower|stored|selectstored>");
    }

    /**
     * Reads the prefix from config on each call, so a reload changes it at once; a missing key
     * falls back to an empty string before it is passed through serumItem.color.
     */
    private String prefix() {
        return serumItem.color(plugin.getConfig().getString("messages.prefix", ""));
    }

    /**
     * Like prefix, a missing path yields an empty string rather than null, so the concatenated
     * message is still sent.
     */
    private String configMessage(String path) {
        return serumItem.color(plugin.getConfig().getString(path, ""));
    }
}
