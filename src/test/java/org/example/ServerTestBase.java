package org.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Enables the real SerumPlugin in the stand-in server, as the host does, for each test.
 */
abstract class ServerTestBase {
    @TempDir
    Path serverFolder;

    /**
     * Every line the server prints lands here. console() resets it first, so each call returns
     * only its own output.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    SerumPlugin plugin;

    @BeforeEach
    void enable() throws Exception {
        // UTF-8 here matches the decoding in console(), so '§' colour codes survive the round
        // trip.
        server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8));
        // A fresh @TempDir per test means no config.yml or players.yml carries over from another
        // test.
        plugin = (SerumPlugin) server.load(getClass().getClassLoader(), serverFolder.toFile());
    }

    @AfterEach
    void disable() {
        server.stop();
    }

    /** Runs a console command and returns what was printed while it ran. */
    String console(String commandLine) {
        output.reset();
        server.dispatchCommand(server.getConsoleSender(), commandLine);
        return output.toString(StandardCharsets.UTF_8);
    }

    StandInPlayer join(String name) {
        return server.join(name);
    }

    <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** A part the plugin built in onEnable, read from its private field. */
    @SuppressWarnings("unchecked")
    <T> T part(String fieldName) {
        try {
            Field field = SerumPlugin.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String lastActionBar(StandInPlayer player) {
        List<String> bars = player.getActionBars();
        // Gives "" when no action bar was sent, so contains() checks fail instead of throwing.
        return bars.isEmpty() ? "" : bars.get(bars.size() - 1);
    }
}
