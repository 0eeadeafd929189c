/*
 * Immutable per-player record of named homes, shares received from other players and tooltip
 * settings, the unit that HomeStorage loads and saves and that HomeRepository snapshots. Each
 * with... method copies the collections into a new instance and leaves this one unchanged, so an
 * instance handed to storage cannot change underneath it.
 */
package com.example.sethome.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlayerHomeData {

    private final Map<String, Home> homes;
    private final Set<ShareGrant> receivedShares;
    private final TooltipPreferences tooltip;

    public PlayerHomeData(Map<String, Home> homes, Set<ShareGrant> receivedShares) {
        this(homes, receivedShares, TooltipPreferences.defaults());
    }

    public PlayerHomeData(Map<String, Home> homes, Set<ShareGrant> receivedShares, TooltipPreferences tooltip) {
        // Copies are wrapped read-only, and the linked collections keep the caller's iteration
        // order, so homes list in the order they were given.
        this.homes = Collections.unmodifiableMap(new LinkedHashMap<>(homes));
        this.receivedShares = Collections.unmodifiableSet(new LinkedHashSet<>(receivedShares));
        // A null tooltip falls back to the defaults, so tooltip() never returns null.
        this.tooltip = tooltip == null ? TooltipPreferences.defaults() : tooltip;
    }

    public static PlayerHomeData empty() {
        return new PlayerHomeData(Map.of(), Set.of());
    }

    public Map<String, Home> homes() {
        return homes;
    }

    public Set<ShareGrant> receivedShares() {
        return receivedShares;
    }

    public TooltipPreferences tooltip() {
        return tooltip;
    }

    /**
     * Adding a grant that is already present gives an equal set, because ShareGrant is a record
     * compared by owner and home name.
     */
    public PlayerHomeData withReceivedAdded(ShareGrant grant) {
        Set<ShareGrant> next = new LinkedHashSet<>(receivedShares);
        next.add(grant);
        return new PlayerHomeData(homes, next, tooltip);
    }

    public PlayerHomeData withReceivedRemoved(ShareGrant grant) {
        Set<ShareGrant> next = new LinkedHashSet<>(receivedShares);
        next.remove(grant);
        return new PlayerHomeData(homes, next, tooltip);
    }

    public PlayerHomeData withTooltip(TooltipPreferences tooltip) {
        return new PlayerHomeData(homes, receivedShares, tooltip);
    }
}
