package com.example.sethome.compat;

import java.util.Optional;

import org.bukkit.Particle;

/**
 * Central seam for cross-version Bukkit/Paper API differences.
 *
 * <p>Version-sensitive API access routes through this interface so the rest of the plugin
 * can stay version-agnostic. It exposes the server version (for the startup compatibility
 * line) and a tolerant particle lookup.
 */
public interface CompatibilityProvider {

    /** The detected server version. */
    ServerVersion serverVersion();

    /** Resolves a configured particle name, absorbing lookup failures. */
    Optional<Particle> resolveParticle(String rawName);

    /** A one-line, human-readable compatibility summary for startup logs. */
    String summary();
}
