package com.example.sethome.compat;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;

/**
 * Resolves {@link Particle} values defensively. Tolerates unknown, namespace- and
 * case-differing names, and never throws.
 */
public final class ParticleCompat {

    private ParticleCompat() {
    }

    /**
     * Resolves a particle from a name, tolerant of case, whitespace and a {@code minecraft:}
     * namespace prefix.
     */
    public static Optional<Particle> resolve(String rawName) {
        // Null or blank input returns empty before any lookup, so neither lookup below ever sees
        // an empty name.
        if (rawName == null) {
            return Optional.empty();
        }
        String trimmed = rawName.trim();
        if (trimmed.isEmpty()) {
            return Optional.empty();
        }
        // First try the enum constant name, e.g. COMPOSTER ...
        try {
            // Locale.ROOT keeps case folding independent of the server's default locale, so
            // "composter" always maps to COMPOSTER.
            return Optional.of(Particle.valueOf(trimmed.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException ignored) {
            // Not a constant name: try the resource-key form below.
        } catch (Throwable apiShapeChanged) {
            // Any other lookup failure also falls through to the registry lookup.
        }
        // ... then the particle_type registry key, e.g. minecraft:composter.
        try {
            String key = trimmed.toLowerCase(Locale.ROOT);
            // NamespacedKey.minecraft adds the namespace itself, so "minecraft:composter" is
            // reduced to "composter" first.
            if (key.startsWith("minecraft:")) {
                key = key.substring("minecraft:".length());
            }
            Particle byKey = Registry.PARTICLE_TYPE.get(NamespacedKey.minecraft(key));
            // The registry gives null for an unknown key, which becomes empty here.
            return Optional.ofNullable(byKey);
        } catch (Throwable registryUnavailable) {
            // Catching everything keeps the promise that resolve never throws.
            return Optional.empty();
        }
    }
}
