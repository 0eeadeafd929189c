package com.example.sethome.manager;

import java.util.Map;

/**
 * A user-correctable rule violation. It carries a {@code messageKey} and
 * placeholders for the caller to render as a message.
 */
public final class HomeException extends Exception {

    /**
     * Transient, so serializing the exception skips the map; a deserialized instance holds null
     * here.
     */
    private final transient Map<String, String> placeholders;
    private final String messageKey;

    public HomeException(String messageKey, Map<String, String> placeholders) {
        super(messageKey);
        this.messageKey = messageKey;
        // Null becomes an empty map, so callers need no null check.
        this.placeholders = placeholders == null ? Map.of() : placeholders;
    }

    public String messageKey() {
        return messageKey;
    }

    public Map<String, String> placeholders() {
        return placeholders;
    }
}
