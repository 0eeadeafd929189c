package com.example.sethome.clientintegration;

import com.example.sethome.model.TooltipOption;
import com.example.sethome.model.TooltipPreferences;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Builds the {@code /homes} menu dialog — a {@code minecraft:multi_action} (grid)
 * listing every home as a button — and its manage, rename and tooltip settings
 * screens, as SNBT strings. No Paper API is used, so it is unit-testable.
 *
 * <p>Titles are legacy {@code &}-formatted text from {@code config.yml}. Home
 * names containing a double quote or backslash are left out of the grid before
 * they are turned into commands.</p>
 */
public final class HomesDialog {

    /** Button widths and grid column count. */
    static final int BUTTON_WIDTH = 90;
    /**
     * Six columns of 90-wide buttons per row; later homes wrap onto further rows.
     */
    static final int COLUMNS = 6;
    static final int MANAGE_BUTTON_WIDTH = 150;
    static final int SETTINGS_BUTTON_WIDTH = 150;

    /**
     * A home to render: its name plus the dimension data needed to colour its
     * button. {@code x}/{@code y}/{@code z} may be {@code null} for an entry
     * that only carries a name (e.g. the manage/rename screens).
     */
    public record HomeEntry(String name, String environment, Integer x, Integer y, Integer z) {
        public HomeEntry(String name, String environment) {
            this(name, environment, null, null, null);
        }
    }

    private static final GsonComponentSerializer GSON = GsonComponentSerializer.gson();
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private HomesDialog() {
    }

    /**
     * Renders the homes grid dialog as an SNBT compound: one button per home (up
     * to {@value COLUMNS} per row), coloured by world, with a dimension legend in
     * the body. Clicking a button opens the manage screen for that home.
     *
     * @param titleLegacy dialog title as legacy {@code &} text
     * @param bodyLegacy unused; the body shows the dimension legend
     * @param homes the home entries, already ordered
     * @return the SNBT compound string
     */
    public static String snbt(String titleLegacy, String bodyLegacy, List<HomeEntry> homes) {
        return snbt(titleLegacy, bodyLegacy, homes, TooltipPreferences.defaults());
    }

    /**
     * Renders the homes grid. Each button is tooltipped according to {@code tooltip}:
     * nothing when tooltips are off, otherwise the home's dimension and/or exact
     * coordinates. The exit button opens the tooltip settings dialog.
     */
    public static String snbt(String titleLegacy, String bodyLegacy, List<HomeEntry> homes, TooltipPreferences tooltip) {
        String title = component(orDefault(titleLegacy, "&6SetHome"));
        // Only a truly empty list gets this notice. A list whose names are all skipped still
        // produces a multi_action with no buttons.
        if (homes.isEmpty()) {
            return "{type:\"minecraft:notice\",title:" + title
                    + ",can_close_with_escape:true,body:{type:\"minecraft:plain_message\",contents:\"You don't"
                    + " have any homes yet.\"},action:{label:\"Close\"}}";
        }
        // Here null means the default tooltip preferences, not tooltips off.
        TooltipPreferences prefs = tooltip == null ? TooltipPreferences.defaults() : tooltip;
        StringBuilder actions = new StringBuilder();
        boolean first = true;
        for (HomeEntry h : homes) {
            String name = h.name();
            // A quote or backslash would end or break the quoted SNBT command string. A null name
            // is skipped too.
            if (name == null || name.indexOf('"') >= 0 || name.indexOf('\\') >= 0) {
                continue; // such a name cannot be safely used in a fixed command
            }
            // The comma is driven by buttons actually emitted, not by list position, because
            // skipped entries emit nothing.
            if (!first) {
                actions.append(',');
            }
            first = false;
            actions.append("{label:").append(label(name, h.environment()))
                    .append(",width:").append(BUTTON_WIDTH);
            String tip = tooltipText(h, prefs);
            if (tip != null) {
                // \\n renders as a newline inside the quoted SNBT string.
                actions.append(",tooltip:\"").append(tip).append('"');
            }
            // The command opens that home's manage screen; see manageSnbt.
            actions.append(",action:{type:\"run_command\",command:\"homes menu ").append(name)
                    .append("\"}}");
        }
        return "{type:\"minecraft:multi_action\",title:" + title
                + ",can_close_with_escape:true,columns:" + COLUMNS
                + ",body:[{type:\"minecraft:plain_message\",contents:" + legend() + "}],actions:["
                + actions + "],exit_action:{label:\"Tooltip Settings\",width:" + SETTINGS_BUTTON_WIDTH
                + ",action:{type:\"run_command\",command:\"homes tooltip\"}}}";
    }

    /**
     * The tooltip text for one home button given the player's preferences, or
     * {@code null} for no tooltip. {@code prefs} supplies the on/off state,
     * {@code home} supplies the data to display. Lines are joined on the literal
     * {@code \n} escape the SNBT string uses for a line break.
     */
    static String tooltipText(HomeEntry home, TooltipPreferences prefs) {
        // Unlike snbt, a null prefs here means no tooltip at all.
        if (prefs == null || !prefs.isEnabled(TooltipOption.SHOW_TOOLTIP)) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        if (prefs.isEnabled(TooltipOption.DIMENSION)) {
            String dim = dimensionLabel(home.environment());
            if (dim != null) {
                lines.add("Dimension: " + dim);
            }
        }
        // All three coordinates are required, so entries built with the two-argument constructor
        // never show coordinates.
        if (prefs.isEnabled(TooltipOption.COORDINATES) && home.x() != null && home.y() != null && home.z() != null) {
            lines.add("Coordinates: " + home.x() + ", " + home.y() + ", " + home.z());
        }
        // Example: Nether at 10, 64, -5 gives Dimension: Nether\nCoordinates: 10, 64, -5, with the
        // backslash and n as two literal characters. No enabled line gives null, not an empty
        // tooltip.
        return lines.isEmpty() ? null : String.join("\\n", lines);
    }

    /**
     * The on/off tooltip settings dialog: one full-width toggle per
     * {@link TooltipOption} plus a Back button. Each toggle runs
     * {@code homes tooltip toggle <key>}.
     */
    public static String tooltipSettingsSnbt(String titleLegacy, TooltipPreferences prefs) {
        String title = component(orDefault(titleLegacy, "Tooltip Settings"));
        TooltipPreferences state = prefs == null ? TooltipPreferences.defaults() : prefs;
        StringBuilder actions = new StringBuilder();
        // Buttons follow TooltipOption declaration order. Each toggle ends with a comma, and Back
        // is appended last, so the list stays well-formed.
        for (TooltipOption opt : TooltipOption.values()) {
            boolean on = state.isEnabled(opt);
            // Green check mark = on, red cross = off.
            String mark = on ? "{text:\"\u2713 \",color:\"green\"}"
                    : "{text:\"\u2717 \",color:\"red\"}";
            actions.append("{label:[").append(mark).append(",{text:\"").append(opt.label()).append("\"}]")
                    .append(",width:200,action:{type:\"run_command\",")
                    .append("command:\"homes tooltip toggle ").append(opt.key()).append("\"}},");
        }
        actions.append("{label:\"Back\",width:200,action:{type:\"run_command\",command:\"homes\"}}");
        // Empty body: the state is shown on each button label.
        return "{type:\"minecraft:multi_action\",title:" + title
                + ",can_close_with_escape:true,columns:1,body:[],actions:["
                + actions + "]}";
    }

    /** Renders the manage screen for one home: Teleport / Rename / Delete / Back. */
    public static String manageSnbt(String titleLegacy, HomeEntry home) {
        String title = component(orDefault(titleLegacy, "&6SetHome"));
        String name = home.name();
        // Coloured home-name line in the body.
        return "{type:\"minecraft:multi_action\",title:" + title
                + ",can_close_with_escape:true,columns:2,body:[{type:\"minecraft:plain_message\","
                + "contents:" + marker(name, home.environment())
                + "}],actions:["
                + "{label:\"Teleport\",width:" + MANAGE_BUTTON_WIDTH
                + ",action:{type:\"run_command\",command:\"home " + name + "\"}},"
                + "{label:\"Rename\",width:" + MANAGE_BUTTON_WIDTH
                + ",action:{type:\"run_command\",command:\"homes rename-prompt " + name + "\"}},"
                + "{label:[{text:\"Delete\",color:\"red\"}],width:" + MANAGE_BUTTON_WIDTH
                + ",action:{type:\"run_command\",command:\"homes delete " + name + "\"}},"
                + "{label:\"Back\",width:" + MANAGE_BUTTON_WIDTH
                + ",action:{type:\"run_command\",command:\"homes\"}}]}";
    }

    /**
     * Renders the rename prompt: a {@code minecraft:text} input pre-filled with the
     * current name. Submitting runs {@code homes rename <old> <new>} via a
     * {@code minecraft:dynamic/run_command} template.
     */
    public static String renameSnbt(String titleLegacy, HomeEntry home, int maxNameLength) {
        String title = component(orDefault(titleLegacy, "&6SetHome"));
        String name = home.name();
        // A non-positive limit falls back to 32; for example, 0 gives max_length 32.
        int max = maxNameLength > 0 ? maxNameLength : 32;
        // The input key new_name must match the $(new_name) macro in the Confirm template.
        return "{type:\"minecraft:multi_action\",title:" + title
                + ",can_close_with_escape:true,body:[{type:\"minecraft:plain_message\","
                + "contents:" + marker(name, home.environment()) + "}],"
                + "inputs:[{type:\"minecraft:text\",key:\"new_name\",label:\"New name\","
                + "initial:\"" + name + "\",max_length:" + max + ",width:200}],columns:2,actions:["
                + "{label:\"Confirm\",width:" + MANAGE_BUTTON_WIDTH
                + ",action:{type:\"minecraft:dynamic/run_command\","
                + "template:\"homes rename " + name + " $(new_name)\"}},"
                + "{label:\"Back\",width:" + MANAGE_BUTTON_WIDTH + ",action:{type:\"run_command\","
                + "command:\"homes menu " + name + "\"}}]}";
    }

    /**
     * The home name with a world-colour square marker, name and marker both in
     * the world colour — used in the body of the manage/rename screens.
     */
    static String marker(String name, String environment) {
        // Unlike label, this colours the name as well as the marker.
        String colour = dimensionColour(environment);
        if (colour == null) {
            return "\"" + name + "\"";
        }
        return "[{text:\"\u25A0 \",color:\"" + colour + "\"},{text:\"" + name
                + "\",color:\"" + colour + "\"}]";
    }

    /**
     * A multi_action button label: a world-colour square marker followed by the
     * uncoloured name (just the name for an unknown world).
     */
    static String label(String name, String environment) {
        String colour = dimensionColour(environment);
        if (colour == null) {
            return "\"" + name + "\"";
        }
        return "[{text:\"\u25A0 \",color:\"" + colour + "\"},{text:\"" + name + "\"}]";
    }

    /**
     * One-line body legend: a coloured swatch and label per dimension, separated
     * by a grey bar.
     */
    static String legend() {
        // The spaces and bar are literal text between the three swatches.
        String sep = "{text:\"     |     \",color:\"gray\"}";
        return "[" + group("NORMAL", "Overworld") + "," + sep + "," + group("NETHER", "Nether")
                + "," + sep + "," + group("THE_END", "End") + "]";
    }

    private static String group(String environment, String label) {
        // Only called with the three known dimension keys, so colour is never null here.
        String colour = dimensionColour(environment);
        return "{text:\"\u25A0 \",color:\"" + colour + "\"},"
                + "{text:\"= " + label + "\",color:\"" + colour + "\"}";
    }

    /**
     * The dialog colour name for a world, or {@code null} when the world is not
     * one of the three vanilla dimensions: Overworld green, Nether red, End white.
     */
    static String dimensionColour(String environment) {
        if (environment == null) {
            return null;
        }
        // Any other value, such as a custom world's, gives null, and callers then show the name
        // without a marker.
        return switch (environment) {
            case "NORMAL" -> "green";
            case "NETHER" -> "red";
            case "THE_END" -> "white";
            default -> null;
        };
    }

    /** Human-readable dimension name for the grid tooltip, or {@code null}. */
    static String dimensionLabel(String environment) {
        if (environment == null) {
            return null;
        }
        return switch (environment) {
            case "NORMAL" -> "Overworld";
            case "NETHER" -> "Nether";
            // Tooltips say "The End", while the legend says "End".
            case "THE_END" -> "The End";
            default -> null;
        };
    }

    /** Converts a legacy {@code &}-formatted string into a JSON text component. */
    private static String component(String legacy) {
        // For example, "&6SetHome" becomes a gold JSON text component. JSON is valid SNBT, so
        // callers embed it unquoted.
        return GSON.serialize(LEGACY.deserialize(legacy));
    }

    private static String orDefault(String value, String fallback) {
        // Blank strings count as missing, so an empty config value shows the fallback.
        return value == null || value.isBlank() ? fallback : value;
    }
}
