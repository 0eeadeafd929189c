/*
 * Builds keyed message templates by laying configured strings over built-in defaults, then formats
 * and sends them. from() copies DEFAULTS, overwrites entries with string values found under
 * messages, and picks the action-bar key set and prefix. Each output method looks up a template,
 * substitutes {name} placeholders as plain text, and only then parses legacy & color codes into an
 * adventure Component. send() adds routing on top: a Player whose key is in the action-bar set
 * gets an action-bar line with actionBarPrefix, and every other sender gets chat with the chat
 * prefix.
 */
package com.example.sethome.config;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Formats, routes, and sends configured messages. Uses adventure {@link Component}s with the
 * legacy {@code &} color serializer. A key listed under {@code messages-actionbar} is sent as
 * an action-bar line (to players) instead of a chat message.
 */
public final class MessageService {

    /**
     * A single static serializer serves all instances; render passes every fully substituted
     * string through it to turn & codes into formatting.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    /**
     * Filled only by the static block below; from() and defaults() work on copies, so config
     * overrides never change this shared map.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();
    /**
     * Only used when the config has no messages-actionbar list; a configured list replaces this
     * set completely rather than adding to it. Keys absent from it, such as
     * teleport-cancelled-quit or player-only, go to chat.
     */
    private static final Set<String> DEFAULT_ACTION_BAR_KEYS = Set.of("teleporting", "teleported",
            "teleport-warmup", "teleport-cooldown", "teleport-unsafe", "teleport-failed", "world-not-found",
            "teleport-cancelled-move", "teleport-cancelled-external", "teleport-cancelled-damage",
            "teleport-cancelled-death", "combat-tagged", "home-created", "home-updated", "home-deleted",
            "home-already-exists", "home-not-found", "home-limit", "home-specify", "no-homes", "invalid-name",
            "no-permission", "data-loading", "gui-cancelled", "gui-delete-cancelled", "gui-home-vanished",
            "share-invite-sent", "share-uninvite-done", "share-already-shared", "share-not-shared",
            "share-home-not-found", "share-player-not-found", "share-cannot-invite-self", "share-limit-players",
            "share-limit-homes", "share-disabled", "share-access-denied", "shared-with-me-empty", "shared-by-me-empty",
            "share-manage-empty");
    static {
        // The prefix is itself a template key, so messages.prefix in the config overrides it
        // before the constructor receives it.
        DEFAULTS.put("prefix", "&8[&6SetHome&8] ");
        DEFAULTS.put("player-only", "&cOnly players can use this command.");
        DEFAULTS.put("no-permission", "&cYou don't have permission.");
        DEFAULTS.put("data-loading", "&eYour homes are still loading, try again in a moment.");
        DEFAULTS.put("data-load-failed", "&cYour homes could not be loaded. Retrying - if this keeps happening, tell an admin.");
        DEFAULTS.put("usage-sethome", "&cUsage: &e/sethome <name>");
        DEFAULTS.put("usage-delhome", "&cUsage: &e/delhome <name>");
        DEFAULTS.put("invalid-name", "&cInvalid home name. Allowed: letters, numbers, _ and -, up to &e{max}&c characters.");
        DEFAULTS.put("home-created", "&aHome &e{home} &acreated.");
        DEFAULTS.put("home-updated", "&aHome &e{home} &aupdated to your current location.");
        DEFAULTS.put("home-deleted", "&aHome &e{home} &aremoved!");
        DEFAULTS.put("home-already-exists", "&cYou already have a home called &e{home}&c.");
        DEFAULTS.put("home-not-found", "&cThe home &e{home} &cdoes not exist.");
        DEFAULTS.put("home-specify", "&cYou have &e{count} &chomes. Pick one: &e/home <name>");
        DEFAULTS.put("home-limit", "&cYou reached your home limit (&e{count}&c/&e{limit}&c).");
        DEFAULTS.put("no-homes", "&cYou don't have any homes.");
        DEFAULTS.put("world-not-found", "&cThe world of home &e{home} &cis not available.");
        DEFAULTS.put("teleporting", "&7Teleporting to &e{home}&7...");
        DEFAULTS.put("teleported", "&aTeleported to &e{home}&7.");
        DEFAULTS.put("teleport-warmup",
                "&7Teleporting to &e{home} &7in &e{seconds}s&7. Don't move.");
        DEFAULTS.put("teleport-cooldown", "&cYou must wait &e{seconds}s &cbefore teleporting again.");
        DEFAULTS.put("combat-tagged", "&cYou cannot teleport while in combat! &7Wait &e{seconds}s&7.");
        DEFAULTS.put("teleport-unsafe", "&cThe location of home &e{home} &cis not safe.");
        DEFAULTS.put("teleport-cancelled-move", "&cTeleport cancelled because you moved.");
        DEFAULTS.put("teleport-cancelled-external", "&cTeleport cancelled because you were teleported elsewhere.");
        DEFAULTS.put("teleport-cancelled-death", "&cTeleport cancelled because you died.");
        DEFAULTS.put("teleport-cancelled-damage", "&cTeleport cancelled because you took damage.");
        DEFAULTS.put("teleport-cancelled-quit", "&cTeleport cancelled.");
        DEFAULTS.put("teleport-failed", "&cCould not teleport you to &e{home}&c.");
        DEFAULTS.put("homes-header", "&6Your homes &7({count}/{limit})&7:");
        DEFAULTS.put("homes-line", "&8- &e{home}");
        DEFAULTS.put("homes-line-missing-world", " &c(missing world)");
        DEFAULTS.put("homes-line-hover", "&7Click to teleport to &e{home}");
        // An empty template makes send and sendLine return without sending anything, so this
        // footer is silent by default; setting any message to "" in the config silences it the
        // same way.
        DEFAULTS.put("homes-footer", "");
        DEFAULTS.put("reload-success", "&aConfiguration reloaded.");
        DEFAULTS.put("reload-failed", "&cReload failed: &7{error}");
        DEFAULTS.put("error-generic", "&cSomething went wrong while running that command.");
        // GUI-only messages (home menu).
        DEFAULTS.put("gui-home-vanished", "&cThe home &e{home} &cno longer exists.");
        DEFAULTS.put("gui-delete-cancelled", "&7Deletion of &e{home} &7cancelled.");
        DEFAULTS.put("gui-cancelled", "&7Cancelled.");

        // Sharing.
        DEFAULTS.put("shared-with-me-empty", "&cNo one has shared a home with you.");
        DEFAULTS.put("shared-by-me-empty", "&cYou have not shared any of your homes.");
        DEFAULTS.put("share-manage-empty", "&cThat home is not shared with anyone.");
        DEFAULTS.put("usage-invite", "&cUsage: &e/home invite <player> <home>");
        DEFAULTS.put("usage-uninvite", "&cUsage: &e/home uninvite <player> <home>");
        DEFAULTS.put("share-invite-sent", "&aShared &e{home} &awith &e{player}&a.");
        DEFAULTS.put("share-invite-received",
                "&e{player} &ashared the home &e{home} &awith you. Use &e/home {player}:{home}");
        DEFAULTS.put("share-uninvite-done", "&e{player} &7can no longer use &e{home}&7.");
        DEFAULTS.put("share-access-revoked", "&e{player} &7stopped sharing &e{home} &7with you.");
        DEFAULTS.put("share-already-shared", "&e{player} &calready has access to &e{home}&c.");
        DEFAULTS.put("share-not-shared", "&e{player} &cdoes not have access to &e{home}&c.");
        DEFAULTS.put("share-home-not-found", "&cYou have no home called &e{home}&c.");
        DEFAULTS.put("share-player-not-found", "&cPlayer not found.");
        DEFAULTS.put("share-cannot-invite-self", "&cYou cannot invite yourself.");
        DEFAULTS.put("share-limit-players", "&cThat home already has the maximum of &e{limit} &cplayers.");
        DEFAULTS.put("share-limit-homes", "&e{player} &chas reached the shared-homes limit (&e{limit}&c).");
        DEFAULTS.put("share-disabled", "&cHome sharing is disabled.");
        DEFAULTS.put("share-access-denied", "&cYou do not have access to that home.");

        // Sharing lists.
        DEFAULTS.put("shared-header-mine", "&6Homes you share&7:");
        DEFAULTS.put("shared-entry-mine", "&7 &8- &e{home}");
        DEFAULTS.put("shared-entry-mine-target", "&7   &8-> &f{player}");
        DEFAULTS.put("shared-header-received", "&6Homes shared with you&7:");
        // The same placeholder may appear more than once, because String.replace in apply replaces
        // every occurrence.
        DEFAULTS.put("shared-entry-received", "&7 &8- &f{player}&7's &e{home}  &8(/home {player}:{home})");
        DEFAULTS.put("shared-list-empty", "&8(none)");
    }

    /**
     * Merged defaults plus config overrides; template() falls back to the key text itself for
     * names missing here.
     */
    private final Map<String, String> templates;
    private final String prefix;
    private final String actionBarPrefix;
    /**
     * Only contains() is consulted, so the insertion order kept by the LinkedHashSet does not
     * affect routing.
     */
    private final Set<String> actionBarKeys;

    private MessageService(String prefix, String actionBarPrefix, Set<String> actionBarKeys,
                           Map<String, String> templates) {
        this.prefix = prefix;
        this.actionBarPrefix = actionBarPrefix;
        this.actionBarKeys = actionBarKeys;
        this.templates = templates;
    }

    /** Builds the service from the loaded configuration, filling gaps with defaults. */
    public static MessageService from(FileConfiguration cfg) {
        // Start from a copy of every default so that a key missing from the config still resolves
        // to its built-in text.
        Map<String, String> templates = new HashMap<>(DEFAULTS);
        ConfigurationSection messages = cfg.getConfigurationSection("messages");
        if (messages != null) {
            for (String key : messages.getKeys(false)) {
                // Only string values are taken; a nested section, list or number under messages is
                // skipped and its default remains.
                if (messages.isString(key)) {
                    templates.put(key, messages.getString(key));
                }
            }
        }

        // isList is false both when the key is absent and when it holds a non-list value, so
        // either case falls back to the defaults. An empty list [] disables action-bar routing
        // entirely.
        Set<String> actionBarKeys = cfg.isList("messages-actionbar")
                ? new LinkedHashSet<>(cfg.getStringList("messages-actionbar"))
                : new LinkedHashSet<>(DEFAULT_ACTION_BAR_KEYS);

        // The null guard below keeps actionBarPrefix non-null, so concatenation in send never
        // inserts the text "null".
        String actionBarPrefix = cfg.getString("actionbar-prefix", "");

        return new MessageService(
                templates.getOrDefault("prefix", ""),
                actionBarPrefix == null ? "" : actionBarPrefix,
                actionBarKeys,
                templates);
    }

    /** A service using only the built-in defaults. */
    public static MessageService defaults() {
        Map<String, String> templates = new HashMap<>(DEFAULTS);
        return new MessageService(templates.getOrDefault("prefix", ""), "",
                new LinkedHashSet<>(DEFAULT_ACTION_BAR_KEYS), templates);
    }

    /** Sends a keyed message with prefix + placeholder substitution (action bar for listed keys). */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        // An unknown key is not empty, because template() returns the key itself; for example,
        // send(sender, "foo", null) delivers the literal text "foo" with the prefix.
        String template = template(key);
        if (template.isEmpty()) {
            return;
        }
        // Non-player senders, such as the console, always take the chat path even for action-bar
        // keys.
        if (sender instanceof Player player && actionBarKeys.contains(key)) {
            // The prefix is joined before apply, so any placeholders written into the prefix are
            // substituted as well.
            player.sendActionBar(render(apply(actionBarPrefix + template, placeholders)));
            return;
        }
        sender.sendMessage(render(apply(prefix + template, placeholders)));
    }

    /** Sends one line verbatim — no prefix and no action-bar routing. */
    public void sendLine(CommandSender sender, String key, Map<String, String> placeholders) {
        // Used for lines that must not carry the chat prefix, and it never routes to the action
        // bar; it still skips an empty template.
        String template = template(key);
        if (template.isEmpty()) {
            return;
        }
        sender.sendMessage(render(apply(template, placeholders)));
    }

    /** Renders a keyed message without sending it. */
    public Component format(String key, Map<String, String> placeholders) {
        // Unlike send, an empty template is not skipped here; it yields an empty Component.
        return render(apply(template(key), placeholders));
    }

    /** Renders a raw template (no prefix, no key lookup). */
    public Component component(String rawTemplate, Map<String, String> placeholders) {
        // A null raw template is treated as "" and renders to an empty Component instead of
        // failing.
        return render(apply(rawTemplate == null ? "" : rawTemplate, placeholders));
    }

    private String template(String key) {
        return templates.getOrDefault(key, key);
    }

    private static Component render(String legacy) {
        return LEGACY.deserialize(legacy);
    }

    /**
     * For example, "&aHome &e{home} &acreated." with {home=base} becomes "&aHome &ebase
     * &acreated.". A placeholder with no matching map entry stays in the text as literal "{name}".
     * A null value in the map makes String.replace throw NullPointerException.
     */
    private static String apply(String template, Map<String, String> placeholders) {
        if (placeholders == null || placeholders.isEmpty()) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Entries are applied one after another in map iteration order, each pass working on
            // the previous result.
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }
}
