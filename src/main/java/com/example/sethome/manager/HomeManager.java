/*
 * Validates and applies home creation, renaming and deletion, resolves teleport destinations, and
 * toggles tooltip preferences against an in-memory repository. Each mutation first requires the
 * player's data to be fully loaded, normalizes names through the validator, then writes the
 * repository and flushes the player's snapshot to storage. Rename and delete also notify the share
 * manager about affected recipients once the flush has been requested. Configuration is read fresh
 * through the supplier on each call.
 */
package com.example.sethome.manager;

import com.example.sethome.config.PluginConfig;
import com.example.sethome.model.Home;
import com.example.sethome.model.TooltipOption;
import com.example.sethome.model.TooltipPreferences;
import com.example.sethome.repository.HomeRepository;
import com.example.sethome.repository.LoadState;
import com.example.sethome.util.HomeNameValidator;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Performs home mutations and lookups for players. It never sends chat —
 * {@link HomeException} carries a message key for the caller to render.
 *
 * <p>Every mutating operation persists the player's data through
 * {@link PlayerPersistence#flush}.
 */
public final class HomeManager {

    private final HomeRepository repository;
    private final HomeLimitResolver limitResolver;
    private final ShareManager shareManager;
    private final PlayerPersistence persistence;
    private final Supplier<PluginConfig> config;

    public HomeManager(HomeRepository repository,
                       HomeLimitResolver limitResolver,
                       ShareManager shareManager,
                       PlayerPersistence persistence,
                       Supplier<PluginConfig> config) {
        this.repository = repository;
        this.limitResolver = limitResolver;
        this.shareManager = shareManager;
        this.persistence = persistence;
        this.config = config;
    }

    public HomeChange createHome(Player player, String rawName) throws HomeException {
        UUID owner = player.getUniqueId();
        // Rejects the operation until the player's data has finished loading, so a write cannot be
        // based on an incomplete home map.
        ensureLoaded(owner);

        PluginConfig cfg = config.get();
        // All lookups use the normalized name, so two raw inputs that normalize alike address the
        // same home.
        String name = validateName(rawName, cfg);
        Map<String, Home> existing = repository.homes(owner);
        Home current = existing.get(name);
        boolean replacing = current != null;

        if (replacing && !cfg.allowOverwrite()) {
            throw new HomeException("home-already-exists", Map.of("home", name));
        }
        // The limit applies only when adding a new home; e.g. with a limit of 3 and 3 homes,
        // creating a fourth fails while overwriting one of the three succeeds.
        if (!replacing) {
            int limit = limitResolver.resolve(player);
            if (existing.size() >= limit) {
                throw new HomeException("home-limit",
                        Map.of("limit", formatLimit(limit), "count", String.valueOf(existing.size())));
            }
        }

        Location location = player.getLocation();
        // Refuses to store a home whose location has no world.
        if (location.getWorld() == null) {
            throw new HomeException("error-generic", Map.of());
        }

        Home updated = Home.fromLocation(name, location, System.currentTimeMillis());
        if (replacing) {
            // Overwriting an existing home must not drop who it is shared with.
            updated = updated.withSharedWith(current.sharedWith());
        }
        // The repository is updated before the flush because the flush saves a snapshot taken from
        // it.
        repository.put(owner, updated);
        persistence.flush(owner);
        return new HomeChange(name, replacing);
    }

    public String renameHome(Player player, String oldRawName, String newRawName) throws HomeException {
        UUID owner = player.getUniqueId();
        ensureLoaded(owner);

        PluginConfig cfg = config.get();
        String oldName = validateName(oldRawName, cfg);
        String newName = validateName(newRawName, cfg);

        Map<String, Home> homes = repository.homes(owner);
        Home current = homes.get(oldName);
        if (current == null) {
            throw new HomeException("home-not-found", Map.of("home", oldName));
        }
        // Renaming to the same normalized name succeeds as a no-op, with no write or flush.
        if (oldName.equals(newName)) {
            return newName;
        }
        if (homes.containsKey(newName)) {
            throw new HomeException("home-already-exists", Map.of("home", newName));
        }

        // The old key is removed only after the renamed copy is stored; share recipients are taken
        // from the home as it was before the rename.
        repository.put(owner, current.withName(newName));
        repository.remove(owner, oldName);
        persistence.flush(owner);
        Set<UUID> targets = current.sharedWith();
        if (!targets.isEmpty()) {
            shareManager.onHomeRenamed(owner, oldName, newName, targets);
        }
        return newName;
    }

    public String deleteHome(Player player, String rawName) throws HomeException {
        UUID owner = player.getUniqueId();
        ensureLoaded(owner);

        String name = validateName(rawName, config.get());
        Home removed = repository.homes(owner).get(name);
        // Fails with home-not-found both when no such home exists and when the repository reports
        // that the removal did not happen.
        if (removed == null || !repository.remove(owner, name)) {
            throw new HomeException("home-not-found", Map.of("home", name));
        }
        persistence.flush(owner);
        Set<UUID> formerTargets = removed.sharedWith();
        if (!formerTargets.isEmpty()) {
            shareManager.onHomeDeleted(owner, name, formerTargets);
        }
        return name;
    }

    /**
     * Resolves the destination for {@code /home [name]}. An unspecified name
     * prefers the {@code default} home, falls back to the sole home when
     * configured, and otherwise fails so the caller can ask for a name.
     */
    public Home resolveForTeleport(Player player, String rawName) throws HomeException {
        ensureLoaded(player.getUniqueId());

        Map<String, Home> homes = repository.homes(player.getUniqueId());
        if (homes.isEmpty()) {
            throw new HomeException("no-homes", Map.of());
        }

        PluginConfig cfg = config.get();
        // Null, empty or whitespace-only input means no name was given.
        if (rawName == null || rawName.isBlank()) {
            Home byDefault = homes.get("default");
            if (byDefault != null) {
                return byDefault;
            }
            // With exactly one home and the fallback enabled, that home is used whatever its name.
            if (cfg.singleHomeFallback() && homes.size() == 1) {
                return homes.values().iterator().next();
            }
            throw new HomeException("home-specify", Map.of("count", String.valueOf(homes.size())));
        }

        String name = validateName(rawName, cfg);
        Home home = homes.get(name);
        if (home == null) {
            throw new HomeException("home-not-found", Map.of("home", name));
        }
        return home;
    }

    /** The player's effective home limit, for display (may be {@link Integer#MAX_VALUE} for unlimited). */
    public int limitFor(Player player) {
        // Uses the same resolver that createHome checks against, so the displayed limit matches
        // the enforced one.
        return limitResolver.resolve(player);
    }

    public TooltipPreferences tooltipPreferences(Player player) {
        return repository.tooltipPreferences(player.getUniqueId());
    }

    public TooltipPreferences toggleTooltipOption(Player player, TooltipOption option) throws HomeException {
        UUID owner = player.getUniqueId();
        ensureLoaded(owner);
        // Toggles the stored preferences and saves the result, returning the new value so the
        // caller can show it.
        TooltipPreferences updated = repository.tooltipPreferences(owner).toggled(option);
        repository.setTooltipPreferences(owner, updated);
        persistence.flush(owner);
        return updated;
    }

    private void ensureLoaded(UUID owner) throws HomeException {
        LoadState state = repository.loadState(owner);
        // LOAD_FAILED gets its own message; any other state that is not LOADED is reported as
        // still loading.
        if (state != LoadState.LOADED) {
            throw new HomeException(
                    state == LoadState.LOAD_FAILED ? "data-load-failed" : "data-loading", Map.of());
        }
    }

    private String validateName(String rawName, PluginConfig cfg) throws HomeException {
        Optional<String> name = HomeNameValidator.normalize(rawName, cfg);
        if (name.isEmpty()) {
            // The max placeholder reports the configured length limit so the message can explain
            // the rule.
            throw new HomeException("invalid-name", Map.of("max", String.valueOf(cfg.maxNameLength())));
        }
        return name.get();
    }

    private static final String UNLIMITED_SYMBOL = Character.toString(0x221E); // ∞

    /** Formats a numeric limit for display, rendering the unlimited sentinel as ∞. */
    public static String formatLimit(int limit) {
        return limit == Integer.MAX_VALUE ? UNLIMITED_SYMBOL : String.valueOf(limit);
    }
}
