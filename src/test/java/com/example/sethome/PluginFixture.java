package com.example.sethome;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in on the stand-in server in a temporary folder, as the server loads it. */
abstract class PluginFixture {

    /** No warmup and no cooldown; a test turns on what it exercises. */
    static final Map<String, Object> FAST = Map.of("teleport-delay-seconds", 0, "cooldown.enabled", false);

    @TempDir
    Path folder;

    private StandInServer server;

    /** Writes the shipped config.yml with {@code config} set over it, then starts the server. */
    void start(String version, Map<String, Object> config) throws Exception {
        // This is the same folder the server gives the plug-in as its data folder.
        Path file = folder.resolve("plugins/SetHome/config.yml");
        Files.createDirectories(file.getParent());
        // The config is copied before start-up so the plug-in finds it there. Files.copy throws if
        // the file exists, so start runs once per test.
        try (InputStream in = PluginFixture.class.getResourceAsStream("/config.yml")) {
            Files.copy(in, file);
        }
        // Dotted keys such as cooldown.enabled are paths into nested sections.
        for (Map.Entry<String, Object> entry : config.entrySet()) {
            setConfig(entry.getKey(), entry.getValue());
        }
        // A null version starts the server at its default version.
        server = StandInServer.start(folder, version);
    }

    /** Changes one value in the plug-in's config.yml on disk. */
    void setConfig(String path, Object value) throws Exception {
        File file = folder.resolve("plugins/SetHome/config.yml").toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set(path, value);
        yaml.save(file);
    }

    void restart() {
        server.stop();
        // The restart always uses the default version, not the one passed to start.
        server = StandInServer.start(folder, null);
    }

    StandInServer server() {
        return server;
    }

    /** Runs console lines as typed; returns what they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(server.run(line));
        }
        return out;
    }

    @AfterEach
    void stopServer() {
        // server is still null when a test fails before start.
        if (server != null) {
            server.stop();
        }
    }

    static void assertPrinted(List<String> out, String line) {
        // The whole line must match exactly; a substring does not count.
        assertTrue(out.contains(line), () -> "missing: " + line + "\nprinted:\n" + String.join("\n", out));
    }

    static void assertNotPrinted(List<String> out, String line) {
        assertFalse(out.contains(line), () -> "unexpected: " + line + "\nprinted:\n" + String.join("\n", out));
    }
}
