// Stand-in for the Paper API (not the real one): completes command arguments.
package org.bukkit.command;

import java.util.List;

/** Suggests completions for the argument being typed. */
@FunctionalInterface
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
