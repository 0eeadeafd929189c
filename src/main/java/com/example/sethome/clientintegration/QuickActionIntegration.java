package com.example.sethome.clientintegration;

import com.example.sethome.compat.ServerVersion;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Generates (and keeps up to date) the small datapack that adds a Homes button
 * running {@code /homes} to the client's quick actions and pause screen.
 *
 * <p>It writes one {@code multi_action} dialog plus the
 * {@code minecraft:quick_actions} and {@code minecraft:pause_screen_additions}
 * dialog tags. Output is identical for identical inputs, and a pack that already
 * matches on disk is not rewritten.
 *
 * <p>The pack lives at {@code <datapacks>/sethome/} and is owned entirely by the
 * plugin. It is only kept on servers from 1.21.6 on while the integration is
 * enabled; otherwise it is removed.
 */
public final class QuickActionIntegration {

    /** Pack settings, decoupled from the plugin config. */
    public record Settings(boolean enabled, String title, String body, String button) {
    }

    public static final String PACK_DIR_NAME = "sethome";
    /**
     * Must equal the namespace and path of the dialog file written in buildFiles: sethome:homes
     * maps to data/sethome/dialog/homes.json.
     */
    public static final String DIALOG_ID = "sethome:homes";
    /** Pack format used when the caller supplies none. */
    public static final int FALLBACK_PACK_FORMAT = 80;

    private static final GsonComponentSerializer GSON = GsonComponentSerializer.gson();
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacyAmpersand();

    private QuickActionIntegration() {
    }

    /**
     * Writes, updates or removes the pack under {@code <datapacksDir>/sethome}
     * using the fallback pack format.
     */
    public static boolean sync(Path datapacksDir, ServerVersion version, Settings settings)
            throws IOException {
        return sync(datapacksDir, version, settings, FALLBACK_PACK_FORMAT);
    }

    /**
     * Writes, updates or removes the pack synchronously (cheap, tiny writes).
     *
     * @param packFormat pack format written to {@code pack.mcmeta}
     * @return {@code true} if the pack under {@code datapacksDir} was created,
     *         changed or removed
     * @throws IOException if directories cannot be created or files written or
     *                     deleted
     */
    public static boolean sync(Path datapacksDir, ServerVersion version, Settings settings, int packFormat)
            throws IOException {
        Path packDir = datapacksDir.resolve(PACK_DIR_NAME);
        // The pack is kept only while the integration is enabled and the server is at least
        // 1.21.6. Otherwise any existing pack is deleted, and true means a directory was actually
        // removed.
        boolean shouldExist = settings.enabled() && version.isAtLeast(1, 21, 6);
        if (!shouldExist) {
            return deleteTree(packDir);
        }

        Map<String, String> files = buildFiles(settings, packFormat);
        // Only the expected files are checked. Extra files under packDir do not count as a
        // mismatch, so they alone never cause a rewrite.
        if (matchesOnDisk(packDir, files)) {
            return false;
        }

        // A full delete before writing means no entry missing from the map survives a rewrite,
        // because the map is the complete pack.
        deleteTree(packDir); // start clean so stale/renamed entries vanish
        for (Map.Entry<String, String> entry : files.entrySet()) {
            Path file = packDir.resolve(entry.getKey());
            // Files sit under nested data/... folders that may not exist yet. createDirectories is
            // a no-op for folders that already exist.
            Files.createDirectories(file.getParent());
            // Written as UTF-8 to match the UTF-8 read in matchesOnDisk. The next sync then
            // compares equal and skips the write.
            Files.writeString(file, entry.getValue(), StandardCharsets.UTF_8);
        }
        return true;
    }

    /**
     * The exact files ({@code relativePath -> content}) for the given settings at
     * the fallback pack format. Content is the stable form compared by
     * {@link #sync}; component strings are canonicalized through Adventure, so
     * output is identical for identical inputs.
     */
    static Map<String, String> buildFiles(Settings settings) {
        return buildFiles(settings, FALLBACK_PACK_FORMAT);
    }

    static Map<String, String> buildFiles(Settings settings, int packFormat) {
        // A null or blank title falls back to "&6SetHome". The result is component JSON, not a
        // quoted string, and is inserted into the dialog as is.
        String title = component(orDefault(settings.title(), "&6SetHome"));
        String button = component(orDefault(settings.button(), "&aHomes"));

        // Insertion order fixes the order in which files are written and compared, so repeated
        // runs behave the same.
        Map<String, String> files = new LinkedHashMap<>();
        // One value fills all three format fields, so the pack declares a single format. For
        // example, 80 gives pack_format, min_format and max_format all 80.
        files.put("pack.mcmeta", "{\n"
                  + "  \"pack\": {\n"
                  + "    \"description\": \"SetHome - pause menu / Quick Actions\",\n"
                  + "    \"pack_format\": " + packFormat + ",\n"
                  + "    \"min_format\": " + packFormat + ",\n"
                  + "    \"max_format\": " + packFormat + "\n"
                  + "  }\n"
                  + "}\n");
        files.put("data/sethome/dialog/homes.json", homesDialog(title, button));

        // The same tag body adds the dialog to both the quick actions and the
        // pause screen.
        String tag = "{\n"
                  + "  \"replace\": false,\n"
                  + "  \"values\": [\n"
                  + "    \"" + DIALOG_ID + "\"\n"
                  + "  ]\n"
                  + "}\n";
        files.put("data/minecraft/tags/dialog/quick_actions.json", tag);
        files.put("data/minecraft/tags/dialog/pause_screen_additions.json", tag);
        return files;
    }

    /**
     * Both arguments are already JSON values and are spliced in without quotes. The command is
     * written without a leading slash.
     */
    private static String homesDialog(String titleJson, String buttonJson) {
        return "{\n"
              + "  \"type\": \"minecraft:multi_action\",\n"
              + "  \"title\": " + titleJson + ",\n"
              + "  \"can_close_with_escape\": true,\n"
              + "  \"columns\": 1,\n"
              + "  \"body\": [],\n"
              + "  \"actions\": [\n"
              + "    { \"label\": " + buttonJson + ", \"width\": 200, "
              + "\"action\": { \"type\": \"run_command\", \"command\": \"homes\" } }\n"
              + "  ]\n"
              + "}\n";
    }

    /** Canonical text-component JSON for a legacy &-code string. */
    private static String component(String legacy) {
        // Round-tripping through a component means the stored text is the serializer's output, not
        // the raw config string.
        return GSON.serialize(LEGACY.deserialize(legacy));
    }

    private static String orDefault(String value, String fallback) {
        // Whitespace-only values count as missing.
        return (value == null || value.isBlank()) ? fallback : value;
    }

    // ------------------------------------------------------------------

    private static boolean matchesOnDisk(Path packDir, Map<String, String> files) throws IOException {
        for (Map.Entry<String, String> entry : files.entrySet()) {
            Path file = packDir.resolve(entry.getKey());
            // A missing file or directory means a mismatch, which triggers the full
            // delete-and-rewrite in sync.
            if (!Files.isRegularFile(file)) {
                return false;
            }
            if (!Files.readString(file, StandardCharsets.UTF_8).equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean deleteTree(Path dir) throws IOException {
        // Returns false when there is nothing to delete, so sync reports no change for a pack that
        // never existed.
        if (!Files.exists(dir)) {
            return false;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order puts deeper paths such as sethome/data/x before their parent
            // sethome/data. Each directory is therefore empty when its turn comes.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException e) {
                    // The lambda cannot throw a checked exception, so the failure is wrapped here
                    // and unwrapped below. Deletion stops at the first failure and may leave a
                    // partial tree.
                    throw new UncheckedIOException(e);
                }
            });
        } catch (UncheckedIOException e) {
            // Rethrows the original IOException so callers see the declared checked type.
            throw e.getCause();
        }
        return true;
    }
}
