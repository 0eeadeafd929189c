/*
 * Handles /homes and the buttons of its dialogs. With no argument or an unknown first argument it
 * shows the player's homes: a grid dialog, or a clickable chat list on a server known to be older
 * than 1.21.6. The other subcommands each act on one of the sender's own homes and then show a
 * dialog again: menu and rename-prompt open per-home dialogs, rename and delete go through
 * HomeManager, and tooltip toggles a preference. HomesDialog builds every dialog as SNBT, and show
 * has the console run the vanilla dialog command with it.
 */
package com.example.sethome.command;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.clientintegration.HomesDialog;
import com.example.sethome.compat.ServerVersion;
import com.example.sethome.config.MessageService;
import com.example.sethome.config.PluginConfig;
import com.example.sethome.manager.HomeException;
import com.example.sethome.manager.HomeManager;
import com.example.sethome.model.Home;
import com.example.sethome.model.TooltipOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * {@code /homes} — the homes menu as a dialog (a chat list on servers without
 * dialogs) and the handlers its buttons run: {@code menu}, {@code rename-prompt},
 * {@code rename}, {@code delete} and {@code tooltip [toggle <key>]}.
 */
public final class HomesCommand extends AbstractPlayerCommand {

    public HomesCommand(SetHomePlugin plugin) {
        super(plugin, "sethome.homes");
    }

    @Override
    protected void execute(Player player, String[] args, String label) throws HomeException {
        // The subcommand is lower-cased so MENU and Menu match. With no arguments it is the empty
        // string, which falls to default and shows the list.
        String sub = args.length >= 1 ? args[0].toLowerCase(Locale.ROOT) : "";
        HomeManager homes = plugin.homeManager();
        PluginConfig.ClientIntegration ui = config().clientIntegration();
        switch (sub) {
            case "menu", "rename-prompt" -> {
                // With no home name given, the full list is shown instead of an error.
                if (args.length < 2) {
                    showHomes(player);
                    return;
                }
                // Only the sender's own homes are searched, so a name the player does not own
                // gives null here.
                Home home = ownHome(player, args[1]);
                if (home == null) {
                    // The message carries the name as typed, and no dialog is shown.
                    messages().send(player, "gui-home-vanished", Map.of("home", args[1]));
                } else if (sub.equals("menu")) {
                    show(player, HomesDialog.manageSnbt(ui.dialogTitle(), entry(home)));
                } else {
                    show(player, HomesDialog.renameSnbt(ui.dialogTitle(), entry(home), config().maxNameLength()));
                }
            }
            case "rename" -> {
                // A rename needs both the old and the new name; with fewer arguments the list is
                // shown instead.
                if (args.length < 3) {
                    showHomes(player);
                    return;
                }
                // renameHome returns the name as stored, and that name finds the renamed home for
                // the manage dialog. A HomeException thrown here leaves execute before any dialog
                // is shown.
                String renamed = homes.renameHome(player, args[1], args[2]);
                show(player, HomesDialog.manageSnbt(ui.dialogTitle(), entry(ownHome(player, renamed))));
            }
            case "delete" -> {
                // Without a name nothing is deleted and only the list is shown again.
                if (args.length >= 2) {
                    String name = homes.deleteHome(player, args[1]);
                    messages().send(player, "home-deleted", Map.of("home", name, "player", player.getName()));
                }
                showHomes(player);
            }
            case "tooltip" -> {
                // A toggle happens only for exactly "tooltip toggle <key>" with a key that byKey
                // recognizes. Any other form, or an unknown key, just shows the settings dialog
                // unchanged.
                TooltipOption option = args.length >= 3 && args[1].equalsIgnoreCase("toggle")
                        ? TooltipOption.byKey(args[2]) : null;
                if (option != null) {
                    homes.toggleTooltipOption(player, option);
                }
                show(player, HomesDialog.tooltipSettingsSnbt(null, homes.tooltipPreferences(player)));
            }
            default -> showHomes(player);
        }
    }

    /** The grid dialog, or the chat list on a server known to be older than 1.21.6. */
    private void showHomes(Player player) {
        ServerVersion version = plugin.compat().serverVersion();
        // An unparsed version still gets the dialog; only a known older version gets chat. For
        // example, 1.21.4 fails isAtLeast(1, 21, 6) and gets the chat list, while 1.21.6 gets the
        // dialog.
        if (version.isKnown() && !version.isAtLeast(1, 21, 6)) {
            listInChat(player);
            return;
        }
        List<HomesDialog.HomeEntry> entries = new ArrayList<>();
        // Entries follow the iteration order of the repository's map.
        for (Home home : plugin.repository().homes(player.getUniqueId()).values()) {
            entries.add(entry(home));
        }
        PluginConfig.ClientIntegration ui = config().clientIntegration();
        show(player, HomesDialog.snbt(ui.dialogTitle(), ui.dialogBody(), entries,
                plugin.homeManager().tooltipPreferences(player)));
    }

    private void listInChat(Player player) {
        MessageService messages = messages();
        Map<String, Home> homes = plugin.repository().homes(player.getUniqueId());
        // The header shows how many homes the player has and their limit, formatted by
        // HomeManager.
        messages.send(player, "homes-header", Map.of("count", String.valueOf(homes.size()),
                "limit", HomeManager.formatLimit(plugin.homeManager().limitFor(player))));
        for (Home home : homes.values()) {
            Map<String, String> ph = Map.of("home", home.name());
            Component line = messages.format("homes-line", ph);
            // A home whose world is not loaded gets the missing-world suffix but stays clickable.
            if (home.toLocation().isEmpty()) {
                line = line.append(messages.format("homes-line-missing-world", ph));
            }
            // Hovering shows the hover text, and clicking runs /home with the home's name.
            player.sendMessage(line.hoverEvent(HoverEvent.showText(messages.format("homes-line-hover", ph)))
                    .clickEvent(ClickEvent.runCommand("/home " + home.name())));
        }
        messages.sendLine(player, "homes-footer", Map.of());
    }

    private Home ownHome(Player player, String name) {
        // The name is lower-cased before lookup, so a name in any case matches a lower-case key.
        // The result is null when no home matches.
        return plugin.repository().homes(player.getUniqueId()).get(name.toLowerCase(Locale.ROOT));
    }

    private static HomesDialog.HomeEntry entry(Home home) {
        // The environment name is null while the world is not loaded. Coordinates are floored to
        // block positions, so x = -0.5 becomes -1 and 12.9 becomes 12.
        World world = Bukkit.getWorld(home.worldName());
        return new HomesDialog.HomeEntry(home.name(), world == null ? null : world.getEnvironment().name(),
                (int) Math.floor(home.x()), (int) Math.floor(home.y()), (int) Math.floor(home.z()));
    }

    /** Shows a dialog to the player through the vanilla {@code dialog show} command. */
    private static void show(Player player, String snbt) {
        // The command runs as the console, not as the player, so the player's own command
        // permissions do not apply. The SNBT follows the player name unquoted.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "dialog show " + player.getName() + " " + snbt);
    }
}
