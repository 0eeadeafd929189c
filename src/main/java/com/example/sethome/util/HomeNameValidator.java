package com.example.sethome.util;

import com.example.sethome.config.PluginConfig;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/** Normalizes home names: trimmed, lower-cased, letters, digits, {@code _} and {@code -} only. */
public final class HomeNameValidator {

    private static final Pattern ALLOWED = Pattern.compile("[a-z0-9_-]+");

    private HomeNameValidator() {
    }

    /** The normalized name, or empty when {@code raw} is blank, too long or holds other characters. */
    public static Optional<String> normalize(String raw, PluginConfig cfg) {
        if (raw == null) {
            return Optional.empty();
        }
        String name = raw.trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty() || name.length() > cfg.maxNameLength() || !ALLOWED.matcher(name).matches()) {
            return Optional.empty();
        }
        return Optional.of(name);
    }
}
