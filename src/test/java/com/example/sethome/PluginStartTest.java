/*
 * Starts the test server directly, without PluginFixture, so the plug-in runs on its own shipped
 * defaults. The test checks what the start leaves behind: the data pack written and discovered,
 * config.yml saved, the four commands registered and a disable message on stop.
 */
package com.example.sethome;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in starts as the server loads it: bootstrap, data pack discovery, enable, disable. */
class PluginStartTest {

    @TempDir
    Path folder;

    private StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void startWritesThePackSavesTheConfigAndRegistersTheCommands() throws Exception {
        server = StandInServer.start(folder, null);
        Path data = folder.resolve("plugins/SetHome");
        Path pack = data.resolve("quick-actions-datapack/sethome");
        List<String> out = server.output();

        // The pack is written under the plug-in folder and then discovered by the server with
        // auto-enable on.
        PluginFixture.assertPrinted(out, "[server] datapack sethome discovered at " + pack + " (auto-enable true)");
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"pack_format\": 81,"));
        assertTrue(Files.readString(pack.resolve("data/sethome/dialog/homes.json")).contains("\"command\": \"homes\""));
        assertTrue(Files.isRegularFile(data.resolve("config.yml")));
        // Each of the four commands must appear in the server's registration output.
        for (String command : new String[]{"sethome", "home", "delhome", "homes"}) {
            PluginFixture.assertPrinted(out, "[server] registered command /" + command);
        }

        server.run("join alice");
        server.run("alice /sethome base");
        // With no version given, /homes answers with a dialog rather than the chat list.
        assertTrue(server.run("alice /homes").get(0).startsWith("[alice dialog] {type:\"minecraft:multi_action\""));
        server.stop();
        PluginFixture.assertPrinted(server.output(), "[INFO] [SetHome] SetHome disabled.");
    }
}
