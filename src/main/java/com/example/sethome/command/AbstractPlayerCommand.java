/*
 * Provides the shared entry point for player-only commands: onCommand runs a fixed chain of guards
 * and only then hands off to the subclass's execute. The order is the intercept hook, the player
 * check, the permission check, then the repository load state for the player's UUID; a failed
 * guard sends one message and stops. Errors from execute become messages: a HomeException's own
 * key and placeholders, or a generic message plus a SEVERE log for any other runtime exception.
 */
package com.example.sethome.command;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.config.MessageService;
import com.example.sethome.config.PluginConfig;
import com.example.sethome.manager.HomeException;
import com.example.sethome.repository.LoadState;

import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Wraps a player-only command with the cross-cutting checks and converts
 * {@link HomeException}s into player messages. Subclasses implement
 * {@link #execute(Player, String[], String)}.
 */
public abstract class AbstractPlayerCommand implements CommandExecutor {

    protected final SetHomePlugin plugin;
    private final String permission;

    /**
     * A null permission skips the permission check entirely.
     */
    protected AbstractPlayerCommand(SetHomePlugin plugin, String permission) {
        this.plugin = plugin;
        this.permission = permission;
    }

    /**
     * Final so no subclass can bypass the guards; it returns true on every path, so Bukkit never
     * prints the command's usage text.
     */
    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (interceptBeforeChecks(sender, args, label)) {
            return true;
        }
        if (!(sender instanceof Player player)) {
            messages().send(sender, "player-only", Map.of());
            return true;
        }
        if (permission != null && !player.hasPermission(permission)) {
            messages().send(player, "no-permission", Map.of());
            return true;
        }
        // execute only runs once this player's data is LOADED; LOAD_FAILED triggers
        // plugin.retryLoad before the player is told, and any other state just reports that
        // loading is still in progress.
        LoadState state = plugin.repository().loadState(player.getUniqueId());
        if (state != LoadState.LOADED) {
            if (state == LoadState.LOAD_FAILED) {
                plugin.retryLoad(player.getUniqueId());
                messages().send(player, "data-load-failed", Map.of());
            } else {
                messages().send(player, "data-loading", Map.of());
            }
            return true;
        }
        try {
            execute(player, args, label);
        } catch (HomeException e) {
            messages().send(player, e.messageKey(), e.placeholders());
        } catch (RuntimeException e) {
            // Unexpected errors get a generic message for the player and are logged.
            messages().send(player, "error-generic", Map.of());
            plugin.getLogger().log(Level.SEVERE,
                    "Error while running /" + label + " for " + player.getName(), e);
        }
        return true;
    }

    /** Intercept before player/permission checks (e.g. sethome reload from console). */
    protected boolean interceptBeforeChecks(CommandSender sender, String[] args, String label) {
        // Returning true from an override ends handling here, before the sender is even checked to
        // be a player.
        return false;
    }

    /** Run the command for a verified player. May throw {@link HomeException}. */
    protected abstract void execute(Player player, String[] args, String label) throws HomeException;

    protected MessageService messages() {
        return plugin.messages();
    }

    protected PluginConfig config() {
        return plugin.currentConfig();
    }
}
