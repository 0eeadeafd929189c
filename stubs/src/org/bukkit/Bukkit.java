// Stand-in for the Paper API (not the real one): the static server facade.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.standin.ServerCore;

/** Static facade over the running stand-in server. */
public final class Bukkit {

    private Bukkit() {
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return ServerCore.current().getOnlinePlayers();
    }

    /** The online player with this UUID, or {@code null}. */
    public static Player getPlayer(UUID id) {
        return ServerCore.current().getPlayer(id);
    }

    /** The online player with this name in any case, or {@code null}. */
    public static Player getPlayerExact(String name) {
        return ServerCore.current().getPlayerExact(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return ServerCore.current().getOfflinePlayer(id);
    }

    /** The player of this name (any case) who has joined before, or {@code null}. */
    public static OfflinePlayer getOfflinePlayerIfCached(String name) {
        return ServerCore.current().getOfflinePlayerIfCached(name);
    }

    /** The world of this name, or {@code null}. */
    public static World getWorld(String name) {
        return ServerCore.current().getWorld(name);
    }

    public static PluginManager getPluginManager() {
        return ServerCore.current().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return ServerCore.current().getScheduler();
    }

    /** Whether the caller runs on the server's main thread. */
    public static boolean isPrimaryThread() {
        return ServerCore.current().isPrimaryThread();
    }

    public static ServerLinks getServerLinks() {
        return ServerCore.current().getServerLinks();
    }

    /** The version, e.g. {@code 1.21.8-R0.1-SNAPSHOT}. */
    public static String getBukkitVersion() {
        return ServerCore.current().getBukkitVersion();
    }

    /** Runs a command line (without the slash) as {@code sender}; {@code false} when unknown. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return ServerCore.current().dispatchCommand(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return ServerCore.current().getConsoleSender();
    }
}
