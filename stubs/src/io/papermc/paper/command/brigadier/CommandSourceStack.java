// Stand-in for the Paper API (not the real one): who runs a command.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

/** The source of a command being run. */
public interface CommandSourceStack {

    CommandSender getSender();
}
