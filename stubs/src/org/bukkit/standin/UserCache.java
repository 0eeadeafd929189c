// Stand-in for the Paper API (not the real one): the stand-in server's known players.
package org.bukkit.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The names of players who have joined, kept in {@code usercache.json} across restarts. */
final class UserCache {

    private static final Logger LOG = Logger.getLogger("Server");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    private final Map<UUID, String> names = new LinkedHashMap<>();

    UserCache(Path file) {
        this.file = file;
    }

    synchronized void load() {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Entry[] entries = GSON.fromJson(reader, Entry[].class);
            for (Entry entry : entries == null ? new Entry[0] : entries) {
                if (entry != null && entry.name() != null && entry.uuid() != null) {
                    names.put(UUID.fromString(entry.uuid()), entry.name());
                }
            }
        } catch (IOException | RuntimeException e) {
            LOG.log(Level.WARNING, "Could not read " + file + "; no players are known", e);
        }
    }

    /** The name of the player, or {@code null} when never seen. */
    synchronized String name(UUID id) {
        return names.get(id);
    }

    /** The UUID of the player of that name in any case, or {@code null}. */
    synchronized UUID idOf(String name) {
        for (Map.Entry<UUID, String> entry : names.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Records a joined player and saves the file. */
    synchronized void remember(UUID id, String name) {
        if (name.equals(names.put(id, name))) {
            return;
        }
        List<Entry> entries = names.entrySet().stream()
                .map(entry -> new Entry(entry.getValue(), entry.getKey().toString()))
                .toList();
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, GSON.toJson(entries), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Could not save " + file, e);
        }
    }

    /** One stored player. */
    private record Entry(String name, String uuid) {
    }
}
