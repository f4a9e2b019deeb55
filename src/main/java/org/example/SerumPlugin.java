/*
 * Bootstraps the plugin on enable. It loads saved player power data, creates the item definitions
 * and services, registers crafting recipes, event listeners and the projects command, and starts
 * three repeating tasks plus a per-tick copy-power ticker. Listeners, the command and the tasks
 * that deal with player powers all receive the same PlayerPowerManager and PowerManager instances,
 * so they share one view of each player's powers. Player data is loaded before anything else is
 * built, and the final power manager exists before any listener, command or task that takes it. On
 * disable the tasks are stopped, each online player's active and secondary powers are cleaned up,
 * and player data is saved.
 */
package org.example;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.command.SerumCommand;
import org.example.data.PlayerPowerManager;
import org.example.item.EnergyRingItem;
import org.example.item.PowerCleanserItem;
import org.example.item.PowerEnhancerItem;
import org.example.item.ProjectSJournalItem;
import org.example.item.SGeneItem;
import org.example.item.SecondarySerumItem;
import org.example.item.SerumItem;
import org.example.listener.AdaptationListener;
import org.example.listener.EnergyRingListener;
import org.example.listener.EnergyRingLootListener;
import org.example.listener.EnhancerRecipeListener;
import org.example.listener.ExplosionDeathListener;
import org.example.listener.FlightFallDamageListener;
import org.example.listener.FlightInputListener;
import org.example.listener.FlightToggleListener;
import org.example.listener.GeneBrewingInsertListener;
import org.example.listener.MobMimicryListener;
import org.example.listener.NecromancyListener;
import org.example.listener.PlayerConnectionListener;
import org.example.listener.PowerAbilityListener;
import org.example.listener.PowerCleanserUseListener;
import org.example.listener.PowerEnhancerUseListener;
import org.example.listener.PowerExpListener;
import org.example.listener.ProjectSItemTextureListener;
import org.example.listener.ProjectSJournalCraftListener;
import org.example.listener.SGeneBrewingListener;
import org.example.listener.SecondaryPowerEffectListener;
import org.example.listener.SerumLootListener;
import org.example.listener.SerumUseListener;
import org.example.listener.ShriekerGeneDropListener;
import org.example.listener.SizeManipulationScrollListener;
import org.example.listener.StealTransferListener;
import org.example.power.PowerManager;
import org.example.power.impl.NecromancyPower;
import org.example.service.CopyPowerService;
import org.example.service.EquipmentHiderService;
import org.example.service.StealPowerService;
import org.example.task.PassivePowerTask;
import org.example.task.PowerHudTask;
import org.example.task.SecondaryPowerPassiveTask;

public final class SerumPlugin extends JavaPlugin {

    /**
     * Item definitions are kept so onEnable can hand the same instance to recipe registration,
     * several listeners and the command.
     */
    private SerumItem serumItem;
    private PowerCleanserItem powerCleanserItem;
    private PowerEnhancerItem powerEnhancerItem;
    private EnergyRingItem energyRingItem;
    private ProjectSJournalItem journalItem;
    private SGeneItem sGeneItem;
    private SecondarySerumItem secondarySerumItem;
    private PlayerPowerManager playerPowerManager;
    private PowerManager powerManager;
    /**
     * Task handles are kept so onDisable can stop them; they stay null if onEnable never reached
     * their creation.
     */
    private PassivePowerTask passivePowerTask;
    private PowerHudTask powerHudTask;
    private SecondaryPowerPassiveTask secondaryPowerPassiveTask;

    private EquipmentHiderService equipmentHiderService;

    private StealPowerService stealPowerService;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only when no file exists there yet, so
        // an edited config is left untouched.
        saveDefaultConfig();

        // Created and loaded before any other component, so every component given this manager
        // starts from the saved data.
        this.playerPowerManager = new PlayerPowerManager(this);
        playerPowerManager.load();

        this.serumItem = new SerumItem(this);
        this.powerCleanserItem = new PowerCleanserItem(this);
        this.powerEnhancerItem = new PowerEnhancerItem(this);
        this.energyRingItem = new EnergyRingItem(this);
        this.journalItem = new ProjectSJournalItem(this);
        this.sGeneItem = new SGeneItem(this);
        this.secondarySerumItem = new SecondarySerumItem(this);

        // One instance is passed to both PowerManager constructions below, so the rebuilt manager
        // keeps the same hider service.
        this.equipmentHiderService = new EquipmentHiderService();

        // First pass: no power manager exists yet, so the steal service gets null and serves only
        // to construct the first PowerManager.
        this.stealPowerService = new StealPowerService(this, playerPowerManager, null);

        // Each PowerManager gets registerDefaults then reload straight after construction; the
        // rebuilt one below repeats both calls.
        this.powerManager = new PowerManager(this, equipmentHiderService, stealPowerService);
        powerManager.registerDefaults();
        powerManager.reload();

        // Rebuilt so the steal service holds a power manager and the power manager holds that steal service
        this.stealPowerService = new StealPowerService(this, playerPowerManager, powerManager);
        // This manager replaces the first one in the field, so registerDefaults and reload must
        // run again on it before any lookups.
        this.powerManager = new PowerManager(this, equipmentHiderService, stealPowerService);
        powerManager.registerDefaults();
        powerManager.reload();

        // Not stored in a field; the scheduler holds it through the method reference and calls
        // tick every server tick, starting one tick after enable.
        CopyPowerService copyPowerService = new CopyPowerService(this, playerPowerManager, powerManager);
        Bukkit.getScheduler().runTaskTimer(this, copyPowerService::tick, 1L, 1L);

        // Custom crafting and brewing recipes are added here; the journal, gene and ring listeners
        // below receive these same item objects.
        sGeneItem.registerRecipes();
        energyRingItem.registerRecipe();
        journalItem.registerRecipe();

        // Every listener is registered under this plugin, so Bukkit drops them all when the plugin
        // is disabled.
        Bukkit.getPluginManager().registerEvents(new ProjectSItemTextureListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ProjectSJournalCraftListener(journalItem), this);
        Bukkit.getPluginManager().registerEvents(new SerumUseListener(this, serumItem, secondarySerumItem, powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new PowerCleanserUseListener(this, powerCleanserItem, powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new PowerEnhancerUseListener(this, powerEnhancerItem, playerPowerManager, powerManager, stealPowerService), this);
        Bukkit.getPluginManager().registerEvents(new PowerExpListener(this, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new EnhancerRecipeListener(powerEnhancerItem), this);
        Bukkit.getPluginManager().registerEvents(new PlayerConnectionListener(powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new PowerAbilityListener(powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new SecondaryPowerEffectListener(playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new StealTransferListener(playerPowerManager, stealPowerService), this);
        Bukkit.getPluginManager().registerEvents(new SerumLootListener(serumItem), this);
        Bukkit.getPluginManager().registerEvents(new SizeManipulationScrollListener(powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new EnergyRingListener(this, energyRingItem), this);
        Bukkit.getPluginManager().registerEvents(new EnergyRingLootListener(energyRingItem), this);
        Bukkit.getPluginManager().registerEvents(new GeneBrewingInsertListener(sGeneItem), this);
        Bukkit.getPluginManager().registerEvents(new SGeneBrewingListener(this, sGeneItem, serumItem, powerCleanserItem, powerEnhancerItem, secondarySerumItem), this);
        Bukkit.getPluginManager().registerEvents(new ShriekerGeneDropListener(sGeneItem), this);
        Bukkit.getPluginManager().registerEvents(new ExplosionDeathListener(powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new AdaptationListener(powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new FlightToggleListener(powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new FlightInputListener(powerManager, playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new FlightFallDamageListener(playerPowerManager), this);
        Bukkit.getPluginManager().registerEvents(new MobMimicryListener(powerManager, playerPowerManager), this);
        // Registered only when a power with id necromancy exists and is a NecromancyPower, because
        // the listener needs that concrete instance; otherwise no listener is added and nothing is
        // logged.
        powerManager.getPower("necromancy").ifPresent(power -> {
            if (power instanceof NecromancyPower necromancyPower) {
                Bukkit.getPluginManager().registerEvents(new NecromancyListener(powerManager, playerPowerManager, necromancyPower), this);
            }
        });

        // getCommand returns null when projects is not declared in plugin.yml; the plugin then
        // keeps running without the command and logs a severe message.
        PluginCommand projectSCommand = getCommand("projects");
        if (projectSCommand != null) {
            SerumCommand command = new SerumCommand(
                this,
                serumItem,
                powerCleanserItem,
                powerEnhancerItem,
                energyRingItem,
                sGeneItem,
                powerManager,
                playerPowerManager,
                stealPowerService
            );
            // One SerumCommand object handles both execution and tab completion.
            projectSCommand.setExecutor(command);
            projectSCommand.setTabCompleter(command);
            getLogger().info("ProjectS command attached.");
        } else {
            getLogger().severe("Command projects is missing from plugin.yml");
        }

        // Tasks start last, after every manager and listener exists; onDisable stops them in
        // reverse order, HUD first.
        this.passivePowerTask = new PassivePowerTask(this, powerManager, playerPowerManager, stealPowerService);
        this.passivePowerTask.start();

        this.secondaryPowerPassiveTask = new SecondaryPowerPassiveTask(this, powerManager, playerPowerManager);
        this.secondaryPowerPassiveTask.start();

        this.powerHudTask = new PowerHudTask(this, powerManager, playerPowerManager, stealPowerService);
        this.powerHudTask.start();
        getLogger().info("ProjectS enabled.");
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have stopped before assigning it.
        if (powerHudTask != null) {
            powerHudTask.stop();
        }
        if (secondaryPowerPassiveTask != null) {
            secondaryPowerPassiveTask.stop();
        }
        if (passivePowerTask != null) {
            passivePowerTask.stop();
        }

        // For each online player, the resolved active power and the secondary power each get
        // cleanup, but only if their id is still registered in the power manager; players with
        // neither are skipped.
        if (powerManager != null && playerPowerManager != null) {
            Bukkit.getOnlinePlayers().forEach(player -> {
                playerPowerManager.resolveActivePower(player.getUniqueId()).ifPresent(active ->
                    powerManager.getPower(active.powerId()).ifPresent(power -> power.cleanup(player))
                );
                playerPowerManager.resolveSecondaryPower(player.getUniqueId()).ifPresent(secondary ->
                    powerManager.getPower(secondary.powerId()).ifPresent(power -> power.cleanup(player))
                );
            });
        }
        // Saving runs last, after cleanup, and only if the player data manager was ever created.
        if (playerPowerManager != null) {
            playerPowerManager.save();
        }
        getLogger().info("ProjectS disabled.");
    }
}
