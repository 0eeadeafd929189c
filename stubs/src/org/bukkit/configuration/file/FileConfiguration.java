// Stand-in for the Paper API (not the real one): a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

/** A configuration that can be read from and written to text. */
public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration() {
    }

    /** Writes this configuration to {@code file}, creating its folders. */
    public void save(File file) throws IOException {
        Path path = file.toPath().toAbsolutePath();
        Files.createDirectories(path.getParent());
        Files.writeString(path, saveToString(), StandardCharsets.UTF_8);
    }

    /** Replaces this configuration's contents with those of {@code file}. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public abstract String saveToString();

    /** Replaces this configuration's contents with those of {@code contents}. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
