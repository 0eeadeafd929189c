/*
 * In-memory cache of each player's homes, received shares and tooltip settings, keyed by UUID,
 * with a LoadState and a dirty flag per player. A load runs as beginLoad and then one of
 * finishLoad, failLoad or abortLoad; unload drops a player's cached data and state. put, remove,
 * setTooltipPreferences and the received-share methods mark the player dirty when they change
 * something, and dirtySnapshot gathers immutable copies of dirty players for saving. The maps are
 * plain HashMaps with no synchronization.
 */
package com.example.sethome.repository;

import com.example.sethome.model.Home;
import com.example.sethome.model.PlayerHomeData;
import com.example.sethome.model.ShareGrant;
import com.example.sethome.model.TooltipPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class HomeRepository {

    private final Map<UUID, Map<String, Home>> homes = new HashMap<>();
    private final Map<UUID, Set<ShareGrant>> received = new HashMap<>();
    private final Map<UUID, TooltipPreferences> tooltip = new HashMap<>();
    private final Map<UUID, LoadState> states = new HashMap<>();
    private final Set<UUID> dirty = new HashSet<>();
    /**
     * Owners whose load has started and not finished; beginLoad refuses while an owner is here,
     * even if unload has since reset its state.
     */
    private final Set<UUID> loadInFlight = new HashSet<>();

    public LoadState loadState(UUID owner) {
        return states.getOrDefault(owner, LoadState.NOT_LOADED);
    }

    public boolean isLoaded(UUID owner) {
        return loadState(owner) == LoadState.LOADED;
    }

    /**
     * Returns true only to the caller that should start the load: while LOADING or once LOADED it
     * returns false, and after LOAD_FAILED or with no state a new attempt may begin.
     */
    public boolean beginLoad(UUID owner) {
        LoadState current = loadState(owner);
        if (current == LoadState.LOADING || current == LoadState.LOADED || loadInFlight.contains(owner)) {
            return false;
        }
        states.put(owner, LoadState.LOADING);
        loadInFlight.add(owner);
        return true;
    }

    /**
     * Replaces any cached data with copies of the loaded data and clears dirty, since the cache
     * now matches storage.
     */
    public void finishLoad(UUID owner, PlayerHomeData data) {
        loadInFlight.remove(owner);
        homes.put(owner, new LinkedHashMap<>(data.homes()));
        received.put(owner, new LinkedHashSet<>(data.receivedShares()));
        tooltip.put(owner, data.tooltip());
        states.put(owner, LoadState.LOADED);
        dirty.remove(owner);
    }

    /**
     * Drops cached data and records LOAD_FAILED, so isLoaded stays false and setTooltipPreferences
     * ignores changes until a new beginLoad succeeds.
     */
    public void failLoad(UUID owner) {
        loadInFlight.remove(owner);
        homes.remove(owner);
        received.remove(owner);
        tooltip.remove(owner);
        dirty.remove(owner);
        states.put(owner, LoadState.LOAD_FAILED);
    }

    /**
     * Unlike failLoad, leaves no state behind, so loadState reads NOT_LOADED again.
     */
    public void abortLoad(UUID owner) {
        loadInFlight.remove(owner);
        homes.remove(owner);
        received.remove(owner);
        tooltip.remove(owner);
        dirty.remove(owner);
        states.remove(owner);
    }

    public void unload(UUID owner) {
        homes.remove(owner);
        received.remove(owner);
        tooltip.remove(owner);
        states.remove(owner);
        dirty.remove(owner);
    }

    public Map<String, Home> homes(UUID owner) {
        Map<String, Home> map = homes.get(owner);
        return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(map);
    }

    /**
     * Creates the map when absent, so this works even for a player who is not loaded; a home with
     * an existing name replaces the old entry.
     */
    public void put(UUID owner, Home home) {
        homes.computeIfAbsent(owner, key -> new LinkedHashMap<>()).put(home.name(), home);
        dirty.add(owner);
    }

    /**
     * An unknown player or name returns false and leaves the dirty flag alone.
     */
    public boolean remove(UUID owner, String name) {
        Map<String, Home> map = homes.get(owner);
        boolean removed = map != null && map.remove(name) != null;
        if (removed) {
            dirty.add(owner);
        }
        return removed;
    }

    public TooltipPreferences tooltipPreferences(UUID owner) {
        return tooltip.getOrDefault(owner, TooltipPreferences.defaults());
    }

    public void setTooltipPreferences(UUID owner, TooltipPreferences preferences) {
        // Changes before a completed load are dropped without marking dirty.
        if (states.get(owner) != LoadState.LOADED) {
            return;
        }
        tooltip.put(owner, preferences);
        dirty.add(owner);
    }

    public Set<ShareGrant> receivedShares(UUID owner) {
        Set<ShareGrant> set = received.get(owner);
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }

    public void addReceived(UUID owner, ShareGrant grant) {
        Set<ShareGrant> set = received.get(owner);
        // Only an existing set is changed, so for an owner whose shares were never loaded the
        // grant is dropped, and adding a duplicate leaves the owner clean.
        if (set != null && set.add(grant)) {
            dirty.add(owner);
        }
    }

    public void removeReceived(UUID owner, ShareGrant grant) {
        Set<ShareGrant> set = received.get(owner);
        if (set != null && set.remove(grant)) {
            dirty.add(owner);
        }
    }

    public boolean isDirty(UUID owner) {
        return dirty.contains(owner);
    }

    /**
     * An owner with nothing cached snapshots as no homes, no shares and default tooltip settings.
     */
    public PlayerHomeData snapshot(UUID owner) {
        return new PlayerHomeData(homes(owner), receivedShares(owner), tooltipPreferences(owner));
    }

    public Map<UUID, PlayerHomeData> dirtySnapshot() {
        Map<UUID, PlayerHomeData> copy = new HashMap<>();
        for (UUID owner : dirty) {
            // Skips dirty owners with neither homes nor shares cached; this method never clears
            // dirty, so such owners stay listed.
            if (!homes.containsKey(owner) && !received.containsKey(owner)) {
                continue;
            }
            copy.put(owner, snapshot(owner));
        }
        return copy;
    }
}
