package com.example.sethome.clientintegration;

import com.example.sethome.compat.ServerVersion;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

/**
 * Resolves the {@code pack_format} the bundled SetHome data pack must declare.
 *
 * <p>The primary source is the server's own {@code /version.json}, whose
 * {@code pack_version.data} is the {@code pack_format}. If that cannot be read,
 * the value is derived from the server version via a small table, using the
 * newest known format for unknown or newer versions.</p>
 */
public final class PackFormat {

    private PackFormat() {
    }

    /**
     * {@code pack_format} for the running server.
     *
     * @param log  logger for the fallback warning
     * @param server already-parsed server version, used only by the fallback
     * @return the format to stamp into {@code pack.mcmeta}
     */
    public static int resolve(Logger log, ServerVersion server) {
        // version.json is authoritative; the table is only a fallback.
        Integer fromJson = readFromVersionJson(log);
        // Zero or a negative value is treated as unreadable and falls through to the table.
        if (fromJson != null && fromJson > 0) {
            return fromJson;
        }
        int tabled = fromVersionTable(server);
        // Name both values so a wrong fallback is easy to trace.
        log.warning("[SetHome] /version.json unreadable; using pack_format " + tabled
                + " derived from server version " + server + ".");
        return tabled;
    }

    /**
     * Reads {@code pack_version.data} from {@code /version.json}, or {@code null}
     * when it is missing/unreadable.
     */
    private static Integer readFromVersionJson(Logger log) {
        // Every call opens a fresh stream. resolve and serverMinecraftVersion each read the file
        // separately.
        InputStream in = versionJsonStream();
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            // A malformed document or a non-numeric field throws from here. It is caught below and
            // becomes null, so parsePackFormat callers must catch themselves.
            return parsePackFormat(json);
        } catch (Exception | LinkageError ex) {
            log.log(Level.FINE, "[SetHome] Could not read /version.json for the datapack format.", ex);
            return null;
        }
    }

    /**
     * Opens {@code /version.json} through {@code Bukkit}'s class loader, falling
     * back to this class's own loader.
     */
    private static InputStream versionJsonStream() {
        // The absolute path looks at the classpath root; getResourceAsStream returns null when the
        // file is absent, which callers treat as unreadable.
        InputStream in = Bukkit.class.getResourceAsStream("/version.json");
        return in != null ? in : PackFormat.class.getResourceAsStream("/version.json");
    }

    /**
     * The server's own Minecraft version, read from the {@code id} or
     * {@code name} field of {@code /version.json}.
     *
     * @return the server's version, or {@link ServerVersion#UNKNOWN}
     */
    public static ServerVersion serverMinecraftVersion() {
        InputStream in = versionJsonStream();
        if (in == null) {
            return ServerVersion.UNKNOWN;
        }
        try (InputStream stream = in) {
            String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonObject()) {
                // id is tried before name; the first value that parses to a known version wins.
                for (String field : new String[]{"id", "name"}) {
                    JsonElement el = root.getAsJsonObject().get(field);
                    if (el != null && el.isJsonPrimitive()) {
                        ServerVersion parsed = ServerVersion.parse(el.getAsString());
                        if (parsed.isKnown()) {
                            return parsed;
                        }
                    }
                }
            }
        } catch (Exception | LinkageError ignored) {
            // An unreadable version.json just yields UNKNOWN; nothing here is fatal.
        }
        return ServerVersion.UNKNOWN;
    }

    /**
     * Extracts {@code pack_version.data} (the {@code pack_format}) from a
     * {@code version.json} document.
     *
     * @return the pack format, or {@code null} if the field is absent/unparseable
     */
    static Integer parsePackFormat(String versionJson) {
        JsonElement root = JsonParser.parseString(versionJson);
        if (!root.isJsonObject()) {
            return null;
        }
        JsonElement packVersion = root.getAsJsonObject().get("pack_version");
        if (packVersion == null || !packVersion.isJsonObject()) {
            return null;
        }
        JsonElement data = packVersion.getAsJsonObject().get("data");
        if (data == null) {
            return null;
        }
        // "data" is either a plain number or an object with a "major" field.
        if (data.isJsonObject()) {
            JsonElement major = data.getAsJsonObject().get("major");
            if (major == null) {
                return null;
            }
            return major.isJsonPrimitive() ? major.getAsInt() : null;
        }
        return data.isJsonPrimitive() ? data.getAsInt() : null;
    }

    /**
     * Best-effort {@code pack_format} from an already-parsed server version, used
     * only when {@code version.json} is unreadable.
     */
    static int fromVersionTable(ServerVersion v) {
        // An unknown version gets the newest format in the table, not the oldest.
        if (!v.isKnown()) {
            // Target a current server rather than the oldest.
            return 107;
        }
        // Examples: 1.21.10 gives 88, 1.21.8 gives 81, 1.20.4 gives 80. Both 1.22 and 2.0 fail
        // this test and get 107.
        if (v.major() <= 1 && v.minor() < 22) {
            // 1.21.9+, then 1.21.7-1.21.8, then anything older
            if (v.isAtLeast(1, 21, 9)) {
                return 88;
            }
            if (v.isAtLeast(1, 21, 7)) {
                return 81;
            }
            return 80;
        }
        return 107;
    }
}
