// Stand-in for the Paper API (not the real one): the server console.
package org.bukkit.command;

/** The server console: named {@code CONSOLE}, it has every permission. */
public interface ConsoleCommandSender extends CommandSender {
}
