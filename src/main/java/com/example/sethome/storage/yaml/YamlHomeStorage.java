/*
 * Stores each player's data in one YAML file named after their UUID. load, save, mutate and
 * deletePlayer each queue one task on a single storage thread and return a future that completes,
 * or fails with an IllegalStateException, when the task is done. read parses the homes, received
 * shares and tooltip sections, and write rebuilds the whole file from the data. The new file goes
 * to a .tmp file that then replaces the old one. shutdown lets the queue drain before the thread
 * stops.
 */
package com.example.sethome.storage.yaml;

import com.example.sethome.model.Home;
import com.example.sethome.model.PlayerHomeData;
import com.example.sethome.model.ShareGrant;
import com.example.sethome.model.TooltipPreferences;
import com.example.sethome.storage.HomeStorage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps each player's data in {@code <folder>/<uuid>.yml}. All file work runs on
 * one background thread in the order it was asked for, so a {@link #mutate} never
 * interleaves with a load or save of the same player.
 */
public final class YamlHomeStorage implements HomeStorage {

    private final File folder;
    private final Logger logger;
    /**
     * With one thread, tasks run one at a time in the order they were submitted, for all players.
     * That is what keeps mutate's read and write together.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> new Thread(r, "SetHome-storage"));

    public YamlHomeStorage(File folder, Logger logger) {
        this.folder = folder;
        this.logger = logger;
    }

    @Override
    public CompletableFuture<PlayerHomeData> load(UUID playerId) {
        // A read that throws completes this future exceptionally.
        return CompletableFuture.supplyAsync(() -> read(playerId), io);
    }

    @Override
    public CompletableFuture<Void> save(UUID playerId, PlayerHomeData data) {
        return CompletableFuture.runAsync(() -> write(playerId, data), io);
    }

    @Override
    public CompletableFuture<PlayerHomeData> mutate(UUID playerId, UnaryOperator<PlayerHomeData> change) {
        return CompletableFuture.supplyAsync(() -> {
            // The read, the change and the write all run in one task, so no other file task runs
            // between them.
            PlayerHomeData changed = change.apply(read(playerId));
            write(playerId, changed);
            return changed;
        }, io);
    }

    @Override
    public CompletableFuture<Void> deletePlayer(UUID playerId) {
        return CompletableFuture.runAsync(() -> {
            try {
                // A file that is already gone is not an error.
                Files.deleteIfExists(file(playerId).toPath());
            } catch (IOException e) {
                throw new IllegalStateException("Could not delete " + file(playerId), e);
            }
        }, io);
    }

    /** Finishes the work already queued, then stops the storage thread. */
    @Override
    public void shutdown() {
        // No new tasks are accepted after this, but those already queued still run.
        io.shutdown();
        try {
            // Waits at most 30 seconds for the queue to drain; if it does not, the failure is
            // logged and the work still running is not waited for.
            if (!io.awaitTermination(30, TimeUnit.SECONDS)) {
                logger.severe("Timed out writing player data on shutdown.");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for callers further up.
            Thread.currentThread().interrupt();
        }
    }

    private File file(UUID playerId) {
        return new File(folder, playerId + ".yml");
    }

    private PlayerHomeData read(UUID playerId) {
        File file = file(playerId);
        // With no file the player starts with empty data, so a new player is not an error.
        if (!file.exists()) {
            return PlayerHomeData.empty();
        }
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        Map<String, Home> homes = new LinkedHashMap<>();
        ConfigurationSection homesSection = yaml.getConfigurationSection("homes");
        if (homesSection != null) {
            // Each key under homes is a home name, and the name comes from the key. An entry that
            // is not a section is skipped.
            for (String name : homesSection.getKeys(false)) {
                ConfigurationSection h = homesSection.getConfigurationSection(name);
                if (h == null) {
                    continue;
                }
                Set<UUID> sharedWith = new LinkedHashSet<>();
                for (String uuid : h.getStringList("shared-with")) {
                    // UUID.fromString throws on malformed text, which fails the whole load.
                    sharedWith.add(UUID.fromString(uuid));
                }
                // A missing coordinate, angle or creation time reads as 0, and a missing world
                // reads as null. Yaw and pitch are stored as doubles and narrowed back to float.
                homes.put(name, new Home(name, h.getString("world"), h.getDouble("x", 0), h.getDouble("y", 0),
                        h.getDouble("z", 0), (float) h.getDouble("yaw", 0), (float) h.getDouble("pitch", 0),
                        h.getLong("created", 0), sharedWith));
            }
        }
        Set<ShareGrant> received = new LinkedHashSet<>();
        ConfigurationSection receivedSection = yaml.getConfigurationSection("received-shares");
        if (receivedSection != null) {
            for (String owner : receivedSection.getKeys(false)) {
                // Each key under received-shares is an owner's UUID, holding a list of that
                // owner's home names.
                for (String home : receivedSection.getStringList(owner)) {
                    received.add(new ShareGrant(UUID.fromString(owner), home));
                }
            }
        }
        ConfigurationSection tooltip = yaml.getConfigurationSection("tooltip");
        return new PlayerHomeData(homes, received,
                tooltip == null ? TooltipPreferences.defaults() : TooltipPreferences.fromMap(tooltip.getValues(false)));
    }

    private void write(UUID playerId, PlayerHomeData data) {
        YamlConfiguration yaml = new YamlConfiguration();
        // A fresh YamlConfiguration means homes and shares missing from data disappear from the
        // file.
        for (Home home : data.homes().values()) {
            ConfigurationSection h = yaml.createSection("homes." + home.name());
            h.set("world", home.worldName());
            h.set("x", home.x());
            h.set("y", home.y());
            h.set("z", home.z());
            // Yaw and pitch are widened to double for YAML, matching the double read in read.
            h.set("yaw", (double) home.yaw());
            h.set("pitch", (double) home.pitch());
            h.set("created", home.createdAt());
            h.set("shared-with", home.sharedWith().stream().map(UUID::toString).toList());
        }
        Map<String, List<String>> received = new LinkedHashMap<>();
        for (ShareGrant grant : data.receivedShares()) {
            // Grants are grouped by owner; for example, two grants from the same owner become one
            // list of two home names.
            received.computeIfAbsent(grant.owner().toString(), k -> new ArrayList<>()).add(grant.home());
        }
        received.forEach((owner, homes) -> yaml.set("received-shares." + owner, homes));
        // Default preferences are not written, so read falls back to the defaults for them.
        if (!data.tooltip().isDefault()) {
            yaml.set("tooltip", data.tooltip().toMap());
        }
        File file = file(playerId);
        File temp = new File(folder, playerId + ".yml.tmp");
        try {
            // The data is written to the .tmp file first, and the move then replaces the real file
            // in one step. A save that fails leaves the previous file in place; both failures
            // become an IllegalStateException.
            yaml.save(temp);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }
}
