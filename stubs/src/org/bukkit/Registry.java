// Stand-in for the Paper API (not the real one): keyed registries.
package org.bukkit;

import java.util.Locale;

/** Looks values up by their namespaced key. */
public interface Registry<T> {

    /** Particles by their lower-case {@code minecraft:} key. */
    Registry<Particle> PARTICLE_TYPE = key -> {
        if (!"minecraft".equals(key.getNamespace())) {
            return null;
        }
        for (Particle particle : Particle.values()) {
            if (particle.name().toLowerCase(Locale.ROOT).equals(key.getKey())) {
                return particle;
            }
        }
        return null;
    };

    /** The value for {@code key}, or {@code null}. */
    T get(NamespacedKey key);
}
