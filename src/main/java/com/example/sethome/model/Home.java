/*
 * Describes a saved home as an immutable record. Each with method returns a new Home, and the
 * sharing methods copy the set before changing it. toLocation looks up the world by name on each
 * call, so a home survives its world being unloaded.
 */
package com.example.sethome.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/** A saved home: its name, position, creation time and the players it is shared with. */
public record Home(String name, String worldName, double x, double y, double z, float yaw, float pitch,
                   long createdAt, Set<UUID> sharedWith) {

    public Home {
        // The set is copied, so later changes to the caller's set do not reach the home. Insertion
        // order is kept, duplicates collapse, and a null set throws.
        sharedWith = Collections.unmodifiableSet(new LinkedHashSet<>(sharedWith));
    }

    public static Home fromLocation(String name, Location location, long createdAt) {
        // The location must have a world, because its name is stored. The home starts shared with
        // no one.
        return new Home(name, location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch(), createdAt, Set.of());
    }

    /** The home's location, or empty while its world is not loaded. */
    public Optional<Location> toLocation() {
        World world = Bukkit.getWorld(worldName);
        // A new Location is built on each call; while the world is not loaded, the result is
        // empty.
        return world == null ? Optional.empty() : Optional.of(new Location(world, x, y, z, yaw, pitch));
    }

    public Home withName(String newName) {
        return new Home(newName, worldName, x, y, z, yaw, pitch, createdAt, sharedWith);
    }

    public Home withSharedWith(Set<UUID> players) {
        return new Home(name, worldName, x, y, z, yaw, pitch, createdAt, players);
    }

    public Home withShareAdded(UUID player) {
        // Adding a UUID that is already shared gives a home with an equal set.
        Set<UUID> next = new LinkedHashSet<>(sharedWith);
        next.add(player);
        return withSharedWith(next);
    }

    public Home withShareRemoved(UUID player) {
        Set<UUID> next = new LinkedHashSet<>(sharedWith);
        // Removing a UUID that is not shared gives a home with an equal set.
        next.remove(player);
        return withSharedWith(next);
    }

    public boolean isSharedWith(UUID player) {
        return sharedWith.contains(player);
    }

    public int shareCount() {
        return sharedWith.size();
    }
}
