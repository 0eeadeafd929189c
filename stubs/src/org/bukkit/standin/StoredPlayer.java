// Stand-in for the Paper API (not the real one): players known by UUID.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

/** The offline view of a player: named when the player has joined before. */
record StoredPlayer(ServerCore server, UUID id) implements OfflinePlayer {

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return server.cachedName(id);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(id) != null;
    }
}
