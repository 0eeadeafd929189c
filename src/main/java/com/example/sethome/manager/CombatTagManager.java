/*
 * Tracks per-player combat tags as millisecond expiry timestamps, reading the configuration on
 * each call so reloads apply at once. When tagging is disabled or the duration is not positive,
 * tag records nothing and isTagged reports false.
 */
package com.example.sethome.manager;

import com.example.sethome.config.PluginConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public final class CombatTagManager {

    private final Map<UUID, Long> taggedUntil = new HashMap<>();
    private final Supplier<PluginConfig> config;

    public CombatTagManager(Supplier<PluginConfig> config) {
        this.config = config;
    }

    private boolean active() {
        PluginConfig.Combat combat = config.get().combat();
        return combat.enabled() && combat.durationSeconds() > 0;
    }

    public void tag(UUID id) {
        if (!active()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Purges every already expired tag first, so entries of players who are never queried
        // again do not accumulate.
        taggedUntil.values().removeIf(end -> end <= now);
        taggedUntil.put(id, now + config.get().combat().durationSeconds() * 1000L);
    }

    public boolean isTagged(UUID id) {
        if (!active()) {
            return false;
        }
        Long end = taggedUntil.get(id);
        if (end == null) {
            return false;
        }
        // Expiry is lazy: a tag whose time has passed is removed on its first lookup.
        if (System.currentTimeMillis() >= end) {
            taggedUntil.remove(id);
            return false;
        }
        return true;
    }

    public int remainingSeconds(UUID id) {
        Long end = taggedUntil.get(id);
        if (end == null) {
            return 0;
        }
        long millis = end - System.currentTimeMillis();
        // Rounds up to whole seconds, e.g. 1500 ms left gives 2 and 200 ms gives 1; only an
        // elapsed tag reports 0.
        return millis <= 0 ? 0 : (int) Math.max(1L, (long) Math.ceil(millis / 1000.0));
    }

    public void clear(UUID id) {
        taggedUntil.remove(id);
    }

    public void clearAll() {
        taggedUntil.clear();
    }
}
