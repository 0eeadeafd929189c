// Stand-in for the Paper API (not the real one): the base class of plug-ins.
package org.bukkit.plugin.java;

import io.papermc.paper.command.brigadier.BasicCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.ServerCore;

/** Base class of a plug-in's main class; only the server creates one. */
public abstract class JavaPlugin implements Plugin {

    private final String name;
    private final File dataFolder;
    private final Logger logger;
    private volatile boolean enabled;
    private FileConfiguration config;

    protected JavaPlugin() {
        ServerCore.PluginSlot slot = ServerCore.current().adopt(this, state -> enabled = state);
        this.name = slot.name();
        this.dataFolder = slot.dataFolder();
        this.logger = Logger.getLogger(name);
    }

    /** Called when the plug-in is enabled. */
    public void onEnable() {
    }

    /** Called when the plug-in is disabled. */
    public void onDisable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    /** Copies the bundled {@code config.yml} into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + file, e);
        }
    }

    /** The data folder's {@code config.yml}, loaded on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Loads {@code config.yml} from the data folder again. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Always throws: a Paper plug-in has no plugin.yml commands. */
    public PluginCommand getCommand(String name) {
        throw new UnsupportedOperationException(
                "You are trying to call JavaPlugin#getCommand on a Paper plugin during startup");
    }

    /** Registers a command under {@code label}. */
    public void registerCommand(String label, BasicCommand command) {
        ServerCore.current().registerCommand(this, label, command);
    }
}
