// Stand-in for the Paper API (not the real one): who runs a command.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** Someone who can run commands and receive messages. */
public interface CommandSender {

    void sendMessage(Component message);

    String getName();

    boolean hasPermission(String permission);
}
