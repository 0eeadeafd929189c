/*
 * Holds one player's queued teleport to a home: the destination, the block the player started on,
 * and the scheduler task that will carry it out. The start is kept only as a world name and block
 * coordinates, so hasMovedFrom can compare against later positions without holding a live
 * Location.
 */
package com.example.sethome.model;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitTask;

public final class PendingTeleport {

    private final UUID playerId;
    private final Home home;
    private final Location target;
    private final String originWorld;
    private final int originBlockX;
    private final int originBlockY;
    private final int originBlockZ;
    private BukkitTask task;

    public PendingTeleport(UUID playerId, Home home, Location target, Location origin) {
        this.playerId = playerId;
        this.home = home;
        // Cloned so later changes to the caller's Location cannot shift the destination; target()
        // clones again for the same reason.
        this.target = target.clone();
        this.originWorld = origin.getWorld() != null ? origin.getWorld().getName() : "";
        this.originBlockX = origin.getBlockX();
        this.originBlockY = origin.getBlockY();
        this.originBlockZ = origin.getBlockZ();
    }

    public UUID playerId() {
        return playerId;
    }

    public Home home() {
        return home;
    }

    public Location target() {
        return target.clone();
    }

    public BukkitTask task() {
        return task;
    }

    public void setTask(BukkitTask task) {
        this.task = task;
    }

    /**
     * Movement is judged per block, so turning or shifting inside the same block is not movement,
     * while a null location or world counts as moved. Example: origin block (10, 64, -4) and
     * current x = 10.9, z = -3.2 floor to 10 and -4, so this returns false.
     */
    public boolean hasMovedFrom(Location current) {
        if (current == null || current.getWorld() == null) {
            return true;
        }
        if (!current.getWorld().getName().equals(originWorld)) {
            return true;
        }
        return current.getBlockX() != originBlockX
                || current.getBlockY() != originBlockY
                || current.getBlockZ() != originBlockZ;
    }
}
