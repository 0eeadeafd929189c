/*
 * Lists the tooltip toggles, each with a storage key, a display label and a default state.
 * TooltipPreferences fills any missing value from defaultOn and uses key when reading and writing
 * its map.
 */
package com.example.sethome.model;

import java.util.Locale;

public enum TooltipOption {

    SHOW_TOOLTIP("show-tooltip", "Show Tooltip", true),
    DIMENSION("dimension", "Dimension", true),
    COORDINATES("coordinates", "Coordinates", true);

    private final String key;
    private final String label;
    private final boolean defaultOn;

    TooltipOption(String key, String label, boolean defaultOn) {
        this.key = key;
        this.label = label;
        this.defaultOn = defaultOn;
    }

    public String key() {
        return key;
    }

    public String label() {
        return label;
    }

    public boolean defaultOn() {
        return defaultOn;
    }

    /**
     * Lookup ignores case: "Coordinates" lowers to "coordinates" and matches COORDINATES, while a
     * null or unknown key gives null.
     */
    public static TooltipOption byKey(String key) {
        if (key == null) {
            return null;
        }
        String needle = key.toLowerCase(Locale.ROOT);
        for (TooltipOption option : values()) {
            if (option.key.equals(needle)) {
                return option;
            }
        }
        return null;
    }
}
