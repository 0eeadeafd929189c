// Stand-in for the Paper API (not the real one): the stand-in server's console sender.
package org.bukkit.standin;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

/** The console: has every permission; its messages print as {@code [console] text}. */
final class Console implements ConsoleCommandSender {

    private final Output output;

    Console(Output output) {
        this.output = output;
    }

    @Override
    public void sendMessage(Component message) {
        output.print("[console] " + Output.render(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        Objects.requireNonNull(permission, "permission");
        return true;
    }
}
