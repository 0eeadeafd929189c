package com.example.sethome.manager;

import com.example.sethome.model.Home;

import java.util.Map;

/**
 * Result of a share operation that a caller needs to act on: the success flag, an optional message
 * key plus placeholders for failures, and an optional resolved {@link Home} for open operations.
 * Grant/revoke report a plain ok/fail; resolving a shared home returns the home (on success) or a
 * failure key (disabled/denied/missing).
 */
public record ShareOutcome(boolean ok, String messageKey, Map<String, String> placeholders, Home home) {

    /**
     * Shared success value with no home, for grant and revoke; resolving a home uses ok(home) so
     * the caller gets the home.
     */
    public static final ShareOutcome OK = new ShareOutcome(true, null, Map.of(), null);

    public static ShareOutcome ok(Home home) {
        return new ShareOutcome(true, null, Map.of(), home);
    }

    public static ShareOutcome fail(String messageKey) {
        return new ShareOutcome(false, messageKey, Map.of(), null);
    }

    /**
     * The placeholders map is stored as passed; the other factories always use an empty map.
     */
    public static ShareOutcome fail(String messageKey, Map<String, String> placeholders) {
        return new ShareOutcome(false, messageKey, placeholders, null);
    }
}
