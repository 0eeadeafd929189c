// Stand-in for the Paper API (not the real one): a section of a configuration.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

/** Ordered values under dotted paths such as {@code a.b.c}; nested maps are sections. */
public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    protected ConfigurationSection() {
    }

    /** The keys of this section, with the keys of nested sections when {@code deep}. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect("", deep, (key, value) -> keys.add(key));
        return keys;
    }

    /** The values of this section by key, with those of nested sections when {@code deep}. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect("", deep, out::put);
        return out;
    }

    public Object get(String path) {
        // Without defaults a missing value gives null, whereas Bukkit falls back to the root
        // configuration's defaults.
        return get(path, null);
    }

    /** The value at {@code path}, or {@code def} when there is none. */
    public Object get(String path, Object def) {
        Objects.requireNonNull(path, "path");
        if (path.isEmpty()) {
            return this;
        }
        String[] keys = path.split("\\.", -1);
        ConfigurationSection parent = parent(keys, false);
        Object value = parent == null ? null : parent.values.get(keys[keys.length - 1]);
        return value != null ? value : def;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /** The list at {@code path} as strings; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    out.add(String.valueOf(item));
                }
            }
        }
        return out;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    /** The section at {@code path}, or {@code null}. */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Puts a new empty section at {@code path} and returns it. */
    public ConfigurationSection createSection(String path) {
        String[] keys = keys(path);
        ConfigurationSection section = new ConfigurationSection();
        parent(keys, true).values.put(keys[keys.length - 1], section);
        return section;
    }

    /** Sets the value at {@code path}; a map becomes a section, {@code null} removes it. */
    public void set(String path, Object value) {
        String[] keys = keys(path);
        String last = keys[keys.length - 1];
        if (value == null) {
            ConfigurationSection parent = parent(keys, false);
            if (parent != null) {
                parent.values.remove(last);
            }
            return;
        }
        Object stored = value;
        if (value instanceof Map<?, ?> map) {
            stored = sectionOf(map);
        } else if (value instanceof ConfigurationSection section) {
            stored = sectionOf(section.getValues(false));
        }
        parent(keys, true).values.put(last, stored);
    }

    private static String[] keys(String path) {
        Objects.requireNonNull(path, "path");
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Cannot set to an empty path");
        }
        return path.split("\\.", -1);
    }

    /** The section holding the last key, creating missing sections when {@code create}. */
    private ConfigurationSection parent(String[] keys, boolean create) {
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (section.values.get(keys[i]) instanceof ConfigurationSection child) {
                section = child;
            } else if (create) {
                ConfigurationSection child = new ConfigurationSection();
                section.values.put(keys[i], child);
                section = child;
            } else {
                return null;
            }
        }
        return section;
    }

    private static ConfigurationSection sectionOf(Map<?, ?> map) {
        ConfigurationSection section = new ConfigurationSection();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            section.set(String.valueOf(entry.getKey()), entry.getValue());
        }
        return section;
    }

    private void collect(String prefix, boolean deep, BiConsumer<String, Object> sink) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = prefix + entry.getKey();
            sink.accept(key, entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                child.collect(key + ".", true, sink);
            }
        }
    }
}
