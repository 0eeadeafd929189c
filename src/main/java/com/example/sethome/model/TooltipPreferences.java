/*
 * Immutable on/off values, one per TooltipOption, always complete because the private constructor
 * visits every option and takes the source value or the option's default. Instances come from
 * defaults, from a loosely typed saved map, or from with and toggled, which each return a new
 * object; toMap writes the values back under each option's key.
 */
package com.example.sethome.model;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TooltipPreferences {

    private final Map<TooltipOption, Boolean> values;

    private TooltipPreferences(Map<TooltipOption, Boolean> source) {
        EnumMap<TooltipOption, Boolean> resolved = new EnumMap<>(TooltipOption.class);
        for (TooltipOption option : TooltipOption.values()) {
            resolved.put(option, source.getOrDefault(option, option.defaultOn()));
        }
        this.values = resolved;
    }

    public static TooltipPreferences defaults() {
        return new TooltipPreferences(Map.of());
    }

    /**
     * Real Booleans are used as they are; any other value goes through Boolean.parseBoolean of its
     * text, so "TRUE" reads as true while "yes" or 1 read as false. Absent keys, or a null map,
     * keep the defaults.
     */
    public static TooltipPreferences fromMap(Map<String, ?> raw) {
        EnumMap<TooltipOption, Boolean> parsed = new EnumMap<>(TooltipOption.class);
        if (raw != null) {
            for (TooltipOption option : TooltipOption.values()) {
                Object value = raw.get(option.key());
                if (value instanceof Boolean bool) {
                    parsed.put(option, bool);
                } else if (value != null) {
                    parsed.put(option, Boolean.parseBoolean(String.valueOf(value)));
                }
            }
        }
        return new TooltipPreferences(parsed);
    }

    public boolean isEnabled(TooltipOption option) {
        // Not null for any option, since the constructor stores every constant; the unboxing
        // relies on that.
        return values.get(option);
    }

    public TooltipPreferences with(TooltipOption option, boolean on) {
        EnumMap<TooltipOption, Boolean> next = new EnumMap<>(values);
        next.put(option, on);
        return new TooltipPreferences(next);
    }

    public TooltipPreferences toggled(TooltipOption option) {
        return with(option, !isEnabled(option));
    }

    /**
     * True only when every value equals its default, as after toggling one option twice.
     */
    public boolean isDefault() {
        for (TooltipOption option : TooltipOption.values()) {
            if (values.get(option) != option.defaultOn()) {
                return false;
            }
        }
        return true;
    }

    public Map<String, Boolean> toMap() {
        Map<String, Boolean> out = new LinkedHashMap<>();
        for (TooltipOption option : TooltipOption.values()) {
            out.put(option.key(), values.get(option));
        }
        return out;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the resolved values, so two instances with the same switches are equal however
        // they were built.
        return obj instanceof TooltipPreferences other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "TooltipPreferences" + values;
    }
}
