package com.example.sethome.compat;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Particle;

/**
 * Default {@link CompatibilityProvider} for Paper 1.21.4+.
 *
 * <p>Detects the server version once at startup and surfaces a compatibility summary.
 */
public final class RuntimeCompatibility implements CompatibilityProvider {

    /** The oldest server version this plugin targets. */
    public static final ServerVersion MINIMUM = ServerVersion.of(1, 21, 4);

    private final ServerVersion version;

    private RuntimeCompatibility(ServerVersion version) {
        this.version = version;
    }

    /** Reads the running server's version; falls back to an unknown version on failure. */
    public static RuntimeCompatibility detect(Logger logger) {
        ServerVersion detected;
        try {
            // Any failure, whether from the Bukkit call or from parsing, ends in UNKNOWN, so
            // startup never stops over the version string.
            detected = ServerVersion.parse(Bukkit.getBukkitVersion());
        } catch (Throwable t) {
            // A null logger is allowed: the warning is then dropped and the fallback still
            // applies.
            if (logger != null) {
                logger.log(Level.WARNING,
                        "Could not read the server version; assuming API compatibility.", t);
            }
            detected = ServerVersion.UNKNOWN;
        }
        return new RuntimeCompatibility(detected);
    }

    @Override
    public ServerVersion serverVersion() {
        return version;
    }

    @Override
    public Optional<Particle> resolveParticle(String name) {
        // Same contract as ParticleCompat.resolve: never throws, and empty for null, blank or
        // unknown names.
        return ParticleCompat.resolve(name);
    }

    @Override
    public String summary() {
        String base = "compat: server " + version.raw() + " (parsed " + version + ")";
        // An UNKNOWN version never gets the warning and falls through to the in-range line. A
        // parsed 1.21.3 warns, while 1.21.4 or 1.22.0 does not.
        if (version.isKnown()
                && !version.isAtLeast(MINIMUM.major(), MINIMUM.minor(), MINIMUM.patch())) {
            return base + " - WARNING: below the minimum this plugin targets (Paper " + MINIMUM + ")";
        }
        return base + " - within supported range (Paper " + MINIMUM + "+)";
    }
}
