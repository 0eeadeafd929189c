/*
 * Holds the plug-in's settings as immutable records, one nested record per config section. from
 * reads each key with the matching value from defaults as its fallback, so a partial or empty file
 * still gives a full config. Only max-name-length is checked for range; every other value is taken
 * as written.
 */
package com.example.sethome.config;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The immutable settings read from {@code config.yml}. {@link #defaults()} holds
 * the same values as the shipped file.
 */
public record PluginConfig(int maxNameLength,
                           boolean allowDefaultHome,
                           boolean allowOverwrite,
                           boolean singleHomeFallback,
                           int defaultLimit,
                           int teleportDelaySeconds,
                           boolean cancelOnMove,
                           boolean cancelOnDamage,
                           Cooldown cooldown,
                           Safety safety,
                           Combat combat,
                           Sharing sharing,
                           ClientIntegration clientIntegration) {

    /** Teleport cooldown; it starts on request unless {@code startOnSuccess}. */
    public record Cooldown(boolean enabled, int seconds, boolean startOnSuccess) {
    }

    /** Which landing hazards refuse a teleport. */
    public record Safety(boolean enabled, boolean avoidVoid, boolean avoidLava, boolean avoidFire,
                         boolean avoidWater) {
    }

    /** Combat tag that blocks teleports after a fight. */
    public record Combat(boolean enabled, int durationSeconds) {
    }

    /** Home sharing; a negative cap means no cap. */
    public record Sharing(boolean enabled, int maxPlayersPerHome, int maxSharedHomesPerPlayer) {
    }

    /** The pause-menu server link. */
    public record ServerLink(boolean enabled, String url, String label) {
    }

    /** Client integration, with the title and body of the {@code /homes} dialog. */
    public record ClientIntegration(boolean enabled, ServerLink serverLink, String dialogTitle, String dialogBody) {
    }

    /**
     * Reads the settings, taking the default for each missing key.
     *
     * @throws IllegalArgumentException for a value the plug-in cannot use
     */
    public static PluginConfig from(FileConfiguration cfg) {
        // The defaults supply the fallback for every key read below.
        PluginConfig d = defaults();
        int maxNameLength = cfg.getInt("max-name-length", d.maxNameLength());
        // HomeNameValidator rejects names longer than this, so a value of 0 would reject every
        // non-empty name. That value, and any negative one, fails the load instead.
        if (maxNameLength < 1) {
            throw new IllegalArgumentException("max-name-length must be at least 1, not " + maxNameLength);
        }
        // No other number is range-checked; for example, a negative sharing cap passes through and
        // means no cap.
        return new PluginConfig(
                maxNameLength,
                cfg.getBoolean("allow-default-home", d.allowDefaultHome()),
                cfg.getBoolean("allow-overwrite", d.allowOverwrite()),
                cfg.getBoolean("single-home-fallback", d.singleHomeFallback()),
                cfg.getInt("default-limit", d.defaultLimit()),
                cfg.getInt("teleport-delay-seconds", d.teleportDelaySeconds()),
                cfg.getBoolean("cancel-on-move", d.cancelOnMove()),
                cfg.getBoolean("cancel-on-damage", d.cancelOnDamage()),
                new Cooldown(
                        cfg.getBoolean("cooldown.enabled", d.cooldown().enabled()),
                        cfg.getInt("cooldown.seconds", d.cooldown().seconds()),
                        cfg.getBoolean("cooldown.start-on-success", d.cooldown().startOnSuccess())),
                new Safety(
                        cfg.getBoolean("safety.enabled", d.safety().enabled()),
                        cfg.getBoolean("safety.avoid-void", d.safety().avoidVoid()),
                        cfg.getBoolean("safety.avoid-lava", d.safety().avoidLava()),
                        cfg.getBoolean("safety.avoid-fire", d.safety().avoidFire()),
                        cfg.getBoolean("safety.avoid-water", d.safety().avoidWater())),
                new Combat(
                        cfg.getBoolean("combat.enabled", d.combat().enabled()),
                        cfg.getInt("combat.duration-seconds", d.combat().durationSeconds())),
                new Sharing(
                        cfg.getBoolean("sharing.enabled", d.sharing().enabled()),
                        cfg.getInt("sharing.max-players-per-home", d.sharing().maxPlayersPerHome()),
                        cfg.getInt("sharing.max-shared-homes-per-player", d.sharing().maxSharedHomesPerPlayer())),
                new ClientIntegration(
                        cfg.getBoolean("client-integration.enabled", d.clientIntegration().enabled()),
                        new ServerLink(
                                cfg.getBoolean("client-integration.server-link.enabled",
                                        d.clientIntegration().serverLink().enabled()),
                                cfg.getString("client-integration.server-link.url",
                                        d.clientIntegration().serverLink().url()),
                                cfg.getString("client-integration.server-link.label",
                                        d.clientIntegration().serverLink().label())),
                        cfg.getString("client-integration.quick-action.title", d.clientIntegration().dialogTitle()),
                        cfg.getString("client-integration.quick-action.body", d.clientIntegration().dialogBody())));
    }

    /** The values of the shipped {@code config.yml}. */
    public static PluginConfig defaults() {
        // Arguments are positional. In order, this gives names of up to 16 characters; the default
        // home, overwrite and single-home fallback all on; a limit of 3 homes; a 3-second delay;
        // and cancel on move and on damage. It also gives a 10-second cooldown that starts on
        // request, safety that avoids void, lava and fire but not water, a 10-second combat tag,
        // and sharing capped at 5 players per home and 10 shared homes per player. The server link
        // is off with an empty URL.
        return new PluginConfig(16, true, true, true, 3, 3, true, true,
                new Cooldown(true, 10, false),
                new Safety(true, true, true, true, false),
                new Combat(true, 10),
                new Sharing(true, 5, 10),
                new ClientIntegration(true, new ServerLink(false, "", "&6SetHome"), "&6SetHome", "&7Open your homes"));
    }
}
