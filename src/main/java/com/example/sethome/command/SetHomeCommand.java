/*
 * Handles /sethome. A single "reload" argument is caught before the player checks, so any sender
 * with sethome.reload, including the console, can reload. Anything else saves a home under the
 * given name, or under "default" when allowed, and reports whether it was created or replaced.
 */
package com.example.sethome.command;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.manager.HomeChange;
import com.example.sethome.manager.HomeException;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /sethome [name]} — saves the sender's location as a home; {@code /sethome reload} reloads the config. */
public final class SetHomeCommand extends AbstractPlayerCommand {

    public SetHomeCommand(SetHomePlugin plugin) {
        super(plugin, "sethome.sethome");
    }

    @Override
    protected boolean interceptBeforeChecks(CommandSender sender, String[] args, String label) {
        // Only exactly one argument equal to "reload", in any case, is caught here, so /sethome
        // reload never sets a home named reload. Returning false lets the normal checks and
        // execute run.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }
        if (sender.hasPermission("sethome.reload")) {
            plugin.reload(sender);
        } else {
            messages().send(sender, "no-permission", Map.of());
        }
        // True marks the command as handled, both after a reload and after a denial.
        return true;
    }

    @Override
    protected void execute(Player player, String[] args, String label) throws HomeException {
        String name;
        // A blank first argument counts as no argument.
        if (args.length >= 1 && !args[0].isBlank()) {
            name = args[0];
        } else if (config().allowDefaultHome()) {
            name = "default";
        } else {
            messages().send(player, "usage-sethome", Map.of());
            return;
        }
        HomeChange change = plugin.homeManager().createHome(player, name);
        // replaced selects the message, and change.name() is the name as stored, not as typed.
        messages().send(player, change.replaced() ? "home-updated" : "home-created",
                Map.of("home", change.name()));
    }
}
