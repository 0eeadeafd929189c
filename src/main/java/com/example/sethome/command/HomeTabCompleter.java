/*
 * Produces tab suggestions for /home, /sethome and /delhome from repository data and the online
 * player list. suggest picks a branch by command name; each branch appends candidates whose
 * lowercase form starts with the lowercased typed text, and the combined list is sorted before it
 * is returned. Non-players and any other command get an empty list.
 */
package com.example.sethome.command;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.model.Home;
import com.example.sethome.model.ShareGrant;
import com.example.sethome.util.PlayerNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Tab completion for {@code /home}, {@code /sethome} and {@code /delhome},
 * backed entirely by the repository, so there is no filesystem access here.
 */
public final class HomeTabCompleter implements TabCompleter {

    private final SetHomePlugin plugin;

    public HomeTabCompleter(SetHomePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * command.getName() rather than the alias is used, so an alias completes the same way as its
     * command.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return suggest(sender, command.getName(), args);
    }

    /**
     * Sorted suggestions for {@code args} of {@code commandName}. An empty list
     * means "no completions"; only players get suggestions.
     */
    public List<String> suggest(CommandSender sender, String commandName, String[] args) {
        // The empty list returned here is unmodifiable; players always get a fresh ArrayList.
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }
        List<String> out = new ArrayList<>();
        switch (commandName.toLowerCase(Locale.ROOT)) {
            case "home" -> completeHome(player, args, out);
            case "sethome" -> {
                // /sethome and /delhome complete only their first argument.
                if (args.length == 1) {
                    completeSetHome(player, args[0], out);
                }
            }
            case "delhome" -> {
                if (args.length == 1) {
                    addOwnHomes(player, args[0], out);
                }
            }
            default -> { }
        }
        // Natural String order, so subcommands, home names and owner:home tokens are interleaved
        // case-sensitively.
        Collections.sort(out);
        return out;
    }

    private void completeHome(Player player, String[] args, List<String> out) {
        // First argument mixes three sources: subcommands, the player's own homes and owner:home
        // tokens for received shares.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            // invite/uninvite are only offered with the share permission.
            for (String sub : new String[]{"shared", "invite", "uninvite"}) {
                if (sub.startsWith(prefix)
                        && (sub.equals("shared") || player.hasPermission("sethome.share"))) {
                    out.add(sub);
                }
            }
            addOwnHomes(player, args[0], out);
            // Owner-targeted teleport syntax: "<owner>:<home>" for every share
            // this player received.
            for (ShareGrant grant : plugin.repository().receivedShares(player.getUniqueId())) {
                // For a grant from a player named Owner on home "base" the token is "Owner:base";
                // typing "ow" matches because both sides are lowercased.
                String token = PlayerNames.of(grant.owner()) + ":"
                        + grant.home();
                if (token.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    out.add(token);
                }
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("invite") || args[0].equalsIgnoreCase("uninvite"))
                && player.hasPermission("sethome.share")) {
            // Second argument: invite offers online players other than the sender, uninvite offers
            // everyone any of the sender's homes is shared with.
            String prefix = args[1].toLowerCase(Locale.ROOT);
            if (args[0].equalsIgnoreCase("invite")) {
                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (!online.equals(player) && online.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        out.add(online.getName());
                    }
                }
            } else {
                // Case-insensitive ordering collapses a player who appears on several homes, or
                // under names differing only in case, into one suggestion.
                TreeSet<String> names =
                        new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (Home home : plugin.repository().homes(player.getUniqueId()).values()) {
                    for (UUID u : home.sharedWith()) {
                        names.add(PlayerNames.of(u));
                    }
                }
                for (String name : names) {
                    if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        out.add(name);
                    }
                }
            }
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("invite") || args[0].equalsIgnoreCase("uninvite"))
                && player.hasPermission("sethome.share")) {
            // Third argument for both invite and uninvite is one of the sender's own homes.
            addOwnHomes(player, args[2], out);
        }
    }

    private void completeSetHome(Player player, String rawPrefix, List<String> out) {
        String prefix = rawPrefix.toLowerCase(Locale.ROOT);
        if (player.hasPermission("sethome.reload") && "reload".startsWith(prefix)) {
            out.add("reload");
        }
        // "default" is offered only when the config allows it and the player has no home stored
        // under the exact key "default".
        if (plugin.currentConfig().allowDefaultHome() && "default".startsWith(prefix)
                && !plugin.repository().homes(player.getUniqueId()).containsKey("default")) {
            out.add("default");
        }
        addOwnHomes(player, rawPrefix, out);
    }

    private void addOwnHomes(Player player, String rawPrefix, List<String> out) {
        // Matching is case-insensitive, but names are added exactly as stored in the repository.
        String prefix = rawPrefix.toLowerCase(Locale.ROOT);
        for (String name : plugin.repository().homes(player.getUniqueId()).keySet()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                out.add(name);
            }
        }
    }
}
