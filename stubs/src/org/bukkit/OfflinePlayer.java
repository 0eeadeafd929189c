// Stand-in for the Paper API (not the real one): a player, online or not.
package org.bukkit;

import java.util.UUID;

/** A player known by UUID, whether online or not. */
public interface OfflinePlayer {

    UUID getUniqueId();

    /** The name, or {@code null} when the player was never seen. */
    String getName();

    boolean isOnline();
}
