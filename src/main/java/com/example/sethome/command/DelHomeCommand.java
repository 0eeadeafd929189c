/*
 * Handles /delhome: with a non-blank first argument it asks the home manager to delete that home
 * and reports the name the manager returns, otherwise it shows usage.
 */
package com.example.sethome.command;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.manager.HomeException;

import java.util.Map;

import org.bukkit.entity.Player;

/** {@code /delhome <name>} — removes one of the sender's own homes. */
public final class DelHomeCommand extends AbstractPlayerCommand {

    public DelHomeCommand(SetHomePlugin plugin) {
        super(plugin, "sethome.delhome");
    }

    @Override
    protected void execute(Player player, String[] args, String label) throws HomeException {
        // Arguments after the first are ignored; a HomeException from deleteHome is turned into a
        // message by the base class.
        if (args.length < 1 || args[0].isBlank()) {
            messages().send(player, "usage-delhome", Map.of());
            return;
        }
        String name = plugin.homeManager().deleteHome(player, args[0]);
        messages().send(player, "home-deleted",
                Map.of("home", name, "player", player.getName()));
    }
}
