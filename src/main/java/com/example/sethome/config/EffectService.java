package com.example.sethome.config;

import com.example.sethome.compat.ParticleCompat;

import java.util.Locale;
import java.util.Optional;
import java.util.logging.Logger;

import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Configurable teleport sound/particle effects. {@link #disabled()} is a usable no-op
 * instance.
 */
public final class EffectService {

    /** A single named sound with volume/pitch, already parsed from config. */
    private record SoundCue(String key, float volume, float pitch) {

        /**
         * Uses the string-key overload, so the key is the normalized registry form from
         * normalizeSoundKey rather than an enum constant.
         */
        void play(Player player) {
            try {
                player.playSound(player.getLocation(), key, SoundCategory.PLAYERS, volume, pitch);
            } catch (Throwable ignored) {
                // An unknown sound key must not break a teleport.
            }
        }
    }

    private final boolean soundsEnabled;
    private final SoundCue start;
    private final SoundCue success;
    private final SoundCue cancelled;

    private final boolean particlesEnabled;
    private final Particle particle;
    private final int particleCount;

    private EffectService(boolean soundsEnabled, SoundCue start, SoundCue success, SoundCue cancelled,
            boolean particlesEnabled, Particle particle, int particleCount) {
        this.soundsEnabled = soundsEnabled;
        this.start = start;
        this.success = success;
        this.cancelled = cancelled;
        this.particlesEnabled = particlesEnabled;
        this.particle = particle;
        this.particleCount = particleCount;
    }

    /** Builds the service from the loaded configuration, validating particle names. */
    public static EffectService from(FileConfiguration config, Logger logger) {
        ConfigurationSection sounds = config.getConfigurationSection("sounds");
        // Sounds stay off unless the section exists and sets enabled: true.
        boolean soundsEnabled = sounds != null && sounds.getBoolean("enabled", false);
        // Cues are read even when sounds are disabled. playSound checks the flag, and a missing
        // cue makes that event silent.
        SoundCue start = readCue(sounds, "teleport-start");
        SoundCue success = readCue(sounds, "teleport-success");
        SoundCue cancelled = readCue(sounds, "teleport-cancelled");

        ConfigurationSection particles = config.getConfigurationSection("particles");
        boolean particlesRequested = particles != null && particles.getBoolean("enabled", false);
        // An invalid particles.type disables particles instead of failing the load.
        Particle particle = particlesRequested ? parseParticle(particles.getString("type"), logger) : null;
        // Defaults to 20 and negative values are clamped to 0. A count of 0 makes spawnParticles
        // skip even with a valid particle.
        int particleCount = particles == null ? 0 : Math.max(0, particles.getInt("count", 20));

        // particlesEnabled comes from the parse result, so a requested but rejected type switches
        // particles off.
        return new EffectService(soundsEnabled, start, success, cancelled,
                particle != null, particle, particleCount);
    }

    /** A no-op instance. */
    public static EffectService disabled() {
        // All cues and the particle are null. That works because playSound and spawnParticles
        // check both the flags and the nulls.
        return new EffectService(false, null, null, null, false, null, 0);
    }

    public void teleportStart(Player player) {
        playSound(player, start);
        spawnParticles(player);
    }

    public void teleportSuccess(Player player) {
        playSound(player, success);
        spawnParticles(player);
    }

    /**
     * Cancellation plays only a sound, never particles.
     */
    public void teleportCancelled(Player player) {
        playSound(player, cancelled);
    }

    private void playSound(Player player, SoundCue cue) {
        if (soundsEnabled && cue != null) {
            cue.play(player);
        }
    }

    private void spawnParticles(Player player) {
        if (!particlesEnabled || particle == null || particleCount <= 0) {
            return;
        }
        try {
            // Spawned one block above the player's location, so the effect sits around the body
            // rather than at the feet.
            player.spawnParticle(particle, player.getLocation().add(0, 1, 0), particleCount);
        } catch (Throwable ignored) {
            // A rejected particle must not break the teleport, mirroring playSound.
        }
    }

    private static SoundCue readCue(ConfigurationSection soundsSection, String path) {
        if (soundsSection == null) {
            return null;
        }
        ConfigurationSection cue = soundsSection.getConfigurationSection(path);
        if (cue == null) {
            return null;
        }
        // A missing or blank sound key yields no cue, which silences that event without any
        // warning.
        String key = cue.getString("sound", "");
        if (key == null || key.isBlank()) {
            return null;
        }
        // Volume and pitch default to 1.0 and are narrowed from double to float.
        return new SoundCue(normalizeSoundKey(key),
                (float) cue.getDouble("volume", 1.0),
                (float) cue.getDouble("pitch", 1.0));
    }

    /**
     * Turns enum-style sound names (e.g. {@code ENTITY_GENERIC_EXPLODE}) into registry-key
     * form ({@code entity.generic.explode}). The name is lower-cased and a {@code minecraft:}
     * prefix is stripped; a key that already contains a {@code .} keeps its underscores.
     */
    static String normalizeSoundKey(String raw) {
        // Example: " Minecraft:ENTITY_GENERIC_EXPLODE " becomes "entity.generic.explode".
        String key = raw.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("minecraft:")) {
            key = key.substring("minecraft:".length());
        }
        // Only a name with no dot is treated as enum-style, and then every underscore becomes a
        // dot. "block.note_block.pling" is left unchanged.
        if (key.indexOf('.') < 0) {
            key = key.replace('_', '.');
        }
        return key;
    }

    /**
     * Resolves the configured particle via {@link ParticleCompat}. Returns {@code null} —
     * logging a warning — if the name is invalid or if the particle needs extra data that
     * this plugin does not supply.
     */
    private static Particle parseParticle(String raw, Logger logger) {
        // A blank type returns null without a warning. Only a non-blank unresolvable name is
        // logged.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // ParticleCompat never throws; an unknown name resolves to empty.
        Optional<Particle> resolved = ParticleCompat.resolve(raw);
        if (resolved.isEmpty()) {
            logger.warning("Invalid or unavailable particle type '" + raw + "'; particles disabled.");
            return null;
        }
        Particle particle = resolved.get();
        try {
            // Only data-free particles are accepted, because spawnParticles passes a location and
            // count but no data object.
            if (particle.getDataType() == Void.class) {
                return particle;
            }
            logger.warning("Particle '" + particle
                    + "' needs extra data that SetHome does not supply; particles disabled.");
            return null;
        } catch (RuntimeException ex) {
            // The data type could not be read: reject rather than enable a spawn that might throw.
            logger.warning("Could not inspect particle '" + raw + "'; particles disabled.");
            return null;
        } catch (Throwable apiShapeChanged) {
            // The data-type probe is unavailable: keep the particle and rely on the
            // spawnParticle guard.
            logger.fine("Could not inspect particle '" + raw
                    + "' data type on this server version; relying on the spawnParticle guard.");
            return particle;
        }
    }
}
