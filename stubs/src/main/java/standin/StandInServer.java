/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The host: loads one plugin by its plugin.yml, enables it, and plays the server's part
 * (players, one world, events, the scheduler, recipes and console commands).
 */
public final class StandInServer implements Server {
    private final PrintStream out;
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final StandInWorld world = new StandInWorld(this, "world");
    private final CommandSender console = new ConsoleSender();
    private JavaPlugin plugin;

    /**
     * Creates the server and makes it the one that Bukkit hands out.
     *
     * @param out where what players and the console are sent is printed
     */
    public StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /**
     * Loads the plugin whose plugin.yml the class loader holds, with its data folder plugins/NAME under serverFolder, and enables it.
     */
    public JavaPlugin load(ClassLoader loader, File serverFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Map<String, String> commands = new LinkedHashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, details) -> commands.put(String.valueOf(command),
                    details instanceof Map<?, ?> map && map.get("usage") != null ? String.valueOf(map.get("usage")) : "/" + command));
        }
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(serverFolder, "plugins/" + name), commands);
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables the plugin and forgets its listeners, tasks and recipes, as a server stopping does. */
    public void stop() {
        if (plugin != null) {
            plugin.setEnabled(false);
        }
        pluginManager.clear();
        scheduler.clear();
        recipes.clear();
    }

    /** A player joins: the join event fires. */
    public StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(this, name, world.getSpawnLocation());
        players.put(name.toLowerCase(), player);
        world.addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A player leaves: the quit event fires. */
    public void quit(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player != null) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(name.toLowerCase());
            player.setOnline(false);
            world.removeEntity(player);
        }
    }

    /** Advances the server by the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.tick();
            scheduler.tick();
        }
    }

    /** Runs a command line, without the slash, as the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = plugin == null ? null : plugin.getCommand(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The tab completions for a command line whose last word is being typed. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = plugin.getCommand(parts[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    void print(String recipient, String line) {
        out.println("[" + recipient + "] " + line);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public StandInWorld getWorld() {
        return world;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    /** Adds a recipe; a key that is already registered is refused, as a server refuses it. */
    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    /**
     * Starts the host with the plugin jar named on the command line and reads console lines:
     * join NAME, quit NAME, op NAME, tick N, stop, or a command such as "projects check Steve".
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-stand-in.jar <plugin jar>");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        StandInServer server = new StandInServer(System.out);
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader());
        server.load(loader, new File("."));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split(" +");
            switch (words[0]) {
                case "" -> { }
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(words[1]);
                case "op" -> server.getPlayerExact(words[1]).setOp(true);
                case "tick" -> server.tick(Integer.parseInt(words[1]));
                case "stop" -> {
                    server.stop();
                    return;
                }
                default -> server.dispatchCommand(server.console, line.trim());
            }
        }
        server.stop();
    }

    private final class ConsoleSender implements CommandSender {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException("Cannot change operator status of the console");
        }
    }
}
