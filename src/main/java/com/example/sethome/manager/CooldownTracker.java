/*
 * Keeps per-player cooldown expiry times, the time of the last cooldown notice per player, and a
 * set of players marked as mid-teleport. Expired cooldowns are dropped lazily in isOnCooldown and
 * in bulk whenever start is called, and dropping a cooldown also resets that player's notice
 * throttle. The teleporting set is independent of cooldowns and changes only through its own mark
 * and clear methods or through clear and clearAll.
 */
package com.example.sethome.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CooldownTracker {

    /**
     * Minimum gap between two notices to the same player; e.g. a second call 1500 ms after the
     * first returns false, while one 2000 ms after returns true.
     */
    private static final long NOTIFY_THROTTLE_MS = 2_000L;

    private final Map<UUID, Long> until = new HashMap<>();
    private final Map<UUID, Long> lastNotified = new HashMap<>();
    private final Set<UUID> teleporting = new HashSet<>();

    public boolean isOnCooldown(UUID id) {
        Long end = until.get(id);
        if (end == null) {
            return false;
        }
        if (System.currentTimeMillis() >= end) {
            until.remove(id);
            lastNotified.remove(id);
            return false;
        }
        return true;
    }

    public int remainingSeconds(UUID id) {
        Long end = until.get(id);
        if (end == null) {
            return 0;
        }
        long millis = end - System.currentTimeMillis();
        return millis <= 0 ? 0 : (int) Math.max(1L, (long) Math.ceil(millis / 1000.0));
    }

    public void start(UUID id, long seconds) {
        long now = System.currentTimeMillis();
        until.values().removeIf(end -> end <= now);
        // Notice timestamps survive only for players who still hold an unexpired cooldown.
        lastNotified.keySet().removeIf(key -> !until.containsKey(key));
        // A non-positive duration cancels any running cooldown instead of storing one.
        if (seconds <= 0) {
            until.remove(id);
            lastNotified.remove(id);
            return;
        }
        until.put(id, now + seconds * 1000L);
    }

    /**
     * Rate-limits cooldown notifications; returns true at most once per
     * throttle window per player.
     */
    public boolean shouldNotify(UUID id) {
        long now = System.currentTimeMillis();
        Long last = lastNotified.get(id);
        if (last != null && now - last < NOTIFY_THROTTLE_MS) {
            return false;
        }
        lastNotified.put(id, now);
        return true;
    }

    public boolean isTeleporting(UUID id) {
        return teleporting.contains(id);
    }

    public void markTeleporting(UUID id) {
        teleporting.add(id);
    }

    public void clearTeleporting(UUID id) {
        teleporting.remove(id);
    }

    public void clear(UUID id) {
        until.remove(id);
        lastNotified.remove(id);
        teleporting.remove(id);
    }

    public void clearAll() {
        until.clear();
        lastNotified.clear();
        teleporting.clear();
    }
}
