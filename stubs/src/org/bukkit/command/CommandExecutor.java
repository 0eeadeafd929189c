// Stand-in for the Paper API (not the real one): runs a command.
package org.bukkit.command;

/** Runs a command for a sender. */
@FunctionalInterface
public interface CommandExecutor {

    /** Runs the command; {@code false} means it was used wrongly. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
