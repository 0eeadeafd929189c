// Stand-in for the Paper API (not the real one): a player is teleported.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Fired before a player is teleported. Unlike Paper's, it does not extend
 * {@link PlayerMoveEvent}, so move handlers do not receive teleports.
 */
public final class PlayerTeleportEvent extends Event {

    private final Player player;
    private final Location from;
    private final Location to;

    public PlayerTeleportEvent(Player player, Location from, Location to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }
}
