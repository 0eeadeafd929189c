package com.example.sethome.manager;

import com.example.sethome.config.EffectService;
import com.example.sethome.config.MessageService;
import com.example.sethome.config.PluginConfig;
import com.example.sethome.model.Home;
import com.example.sethome.model.PendingTeleport;
import com.example.sethome.util.MainThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Executes teleports requested by the player. The teleport itself is delegated to
 * {@code teleportAsync}; this class adds an optional cancellable warmup, a teleport cooldown,
 * a safety check of the destination, and visual effects. Players tagged in combat cannot teleport.
 * All state is touched on the main thread.
 */
public final class TeleportManager {

    private static final String BYPASS_DELAY = "sethome.bypass.delay";
    private static final String BYPASS_COOLDOWN = "sethome.bypass.cooldown";
    private static final String ADMIN = "sethome.admin";

    private final Plugin plugin;
    private final Supplier<PluginConfig> config;
    private final Supplier<MessageService> messages;
    private final Supplier<EffectService> effects;
    private final SafetyChecker safety;
    private final CombatTagManager combat;
    private final Logger logger;

    private final Map<UUID, PendingTeleport> pending = new HashMap<>();
    private final CooldownTracker cooldowns = new CooldownTracker();

    public TeleportManager(Plugin plugin,
                           Supplier<PluginConfig> config,
                           Supplier<MessageService> messages,
                           Supplier<EffectService> effects,
                           SafetyChecker safety,
                           CombatTagManager combat,
                           Logger logger) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.effects = effects;
        this.safety = safety;
        this.combat = combat;
        this.logger = logger;
    }

    /** Entry point for a teleport request. Main-thread only. */
    public void request(Player player, Home home) {
        UUID id = player.getUniqueId();
        PluginConfig cfg = config.get();
        boolean cooldownBypass = player.hasPermission(BYPASS_COOLDOWN) || player.hasPermission(ADMIN);

        // A teleport is already in flight: a second one cannot start until the first completes.
        if (cooldowns.isTeleporting(id)) {
            return;
        }

        // Players tagged in combat cannot teleport.
        if (combat.isTagged(id)) {
            messages.get().send(player, "combat-tagged",
                    Map.of("seconds", String.valueOf(combat.remainingSeconds(id))));
            return;
        }

        // On cooldown: notify only when the tracker allows it, otherwise stay silent.
        if (!cooldownBypass && cfg.cooldown().enabled() && cfg.cooldown().seconds() > 0 && cooldowns.isOnCooldown(id)) {
            if (cooldowns.shouldNotify(id)) {
                messages.get().send(player, "teleport-cooldown",
                        Map.of("seconds", String.valueOf(cooldowns.remainingSeconds(id))));
            }
            return;
        }

        // Validate the destination BEFORE starting the cooldown: a broken home must never burn a cooldown.
        Optional<Location> target = validatedTarget(player, home);
        if (target.isEmpty()) {
            // The player was already notified; the home itself is left untouched.
            return;
        }

        // Start the cooldown now so the warmup AND the teleport are covered by one cooldown.
        // When it is configured to start on success it is started in performTeleport instead.
        if (!cooldownBypass && cfg.cooldown().enabled() && cfg.cooldown().seconds() > 0 && !cfg.cooldown().startOnSuccess()) {
            cooldowns.start(id, cfg.cooldown().seconds());
        }

        int delay = cfg.teleportDelaySeconds();
        // The delay is in seconds and the scheduler counts ticks at 20 per second, so 3 s becomes
        // 60 ticks. 20L makes the product a long.
        if (delay > 0 && !player.hasPermission(BYPASS_DELAY)) {
            // The old warmup task is cancelled before the new one is stored, so it cannot fire
            // after being replaced in the map.
            cancel(id, null); // a pending teleport for the same player is silently replaced
            PendingTeleport request = new PendingTeleport(id, home, target.get(), player.getLocation());
            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> completeWarmup(id), delay * 20L);
            request.setTask(task);
            pending.put(id, request);
            messages.get().send(player, "teleport-warmup",
                    Map.of("home", home.name(), "seconds", String.valueOf(delay)));
        } else {
            performTeleport(player, home, target.get());
        }
    }

    /**
     * Cancels a pending warmup. Returns whether there was one to cancel.
     *
     * @param reasonKey message key to send to the player, or {@code null} for a silent cancel
     */
    public boolean cancel(UUID playerId, String reasonKey) {
        // Removing the entry first means a completeWarmup that was already queued for this player
        // finds nothing and does nothing.
        PendingTeleport request = pending.remove(playerId);
        if (request == null) {
            return false;
        }
        if (request.task() != null) {
            request.task().cancel();
        }
        if (reasonKey != null) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                messages.get().send(player, reasonKey, Map.of("home", request.home().name()));
                effects.get().teleportCancelled(player);
            }
        }
        return true;
    }

    /** @return the player's pending warmup teleport, or {@code null} if none is running. */
    public PendingTeleport pendingFor(UUID playerId) {
        return pending.get(playerId);
    }

    /** Admin cooldown reset. */
    public void clearCooldown(UUID playerId) {
        cooldowns.clear(playerId);
    }

    /** Single shutdown call: cancels all warmup tasks and clears cooldowns. */
    public void shutdown() {
        // This cancels quietly, without messages or effects to players.
        for (PendingTeleport request : pending.values()) {
            if (request.task() != null) {
                request.task().cancel();
            }
        }
        pending.clear();
        cooldowns.clearAll();
    }

    /** Fired on the main thread once a warmup countdown elapses. */
    private void completeWarmup(UUID playerId) {
        // A missing entry means the warmup was cancelled or replaced after the task was scheduled.
        PendingTeleport request = pending.remove(playerId);
        if (request == null) {
            return;
        }
        Player player = Bukkit.getPlayer(playerId);
        // The cooldown started by request() is not released on this path.
        if (player == null || !player.isOnline()) {
            // The player left: there is no one left to inform. The home itself is untouched.
            return;
        }
        // The world may have been unloaded during the warmup: re-validate the destination.
        Optional<Location> target = validatedTarget(player, request.home());
        if (target.isEmpty()) {
            // A broken home must never burn a cooldown: release the one started with the request.
            cooldowns.clear(playerId);
            return;
        }
        performTeleport(player, request.home(), target.get());
    }

    /**
     * Resolves the home's target and verifies it is safe to land on.
     *
     * <p>A missing world is reported and aborts immediately. An unsafe destination is reported to the
     * player and yields empty; the home itself is never changed.</p>
     */
    private Optional<Location> validatedTarget(Player player, Home home) {
        // An empty result means the home's world is not loaded.
        Optional<Location> target = home.toLocation();
        if (target.isEmpty()) {
            reportMissingWorld(player, home);
            return Optional.empty();
        }

        if (!safety.isSafe(target.get())) {
            messages.get().send(player, "teleport-unsafe", Map.of("home", home.name()));
            logger.fine(() -> "Blocked unsafe teleport to home '" + home.name() + "' for " + player.getName()
                    + " - the home is left unchanged.");
            effects.get().teleportCancelled(player);
            return Optional.empty();
        }
        return target;
    }

    private void performTeleport(Player player, Home home, Location target) {
        UUID id = player.getUniqueId();
        // Engage the serialization guard synchronously, before the async teleport: a second /home
        // for this player is rejected by request() until this one resolves.
        cooldowns.markTeleporting(id);
        effects.get().teleportStart(player);
        messages.get().send(player, "teleporting", Map.of("home", home.name()));

        // The callback runs off the main thread, so all state and messages are handled after
        // hopping back via MainThread.run.
        player.teleportAsync(target).whenComplete((success, error) ->
                MainThread.run(plugin, () -> {
                    // Release the serialization guard no matter what happened.
                    cooldowns.clearTeleporting(id);

                    // The player is looked up again because they may have left while the async
                    // teleport ran.
                    Player online = Bukkit.getPlayer(id);
                    if (online == null) {
                        return;
                    }
                    // Both a thrown error and a false result count as failure, and on failure no
                    // cooldown is started here.
                    if (error == null && Boolean.TRUE.equals(success)) {
                        effects.get().teleportSuccess(online);
                        messages.get().send(online, "teleported", Map.of("home", home.name()));
                        // When configured, the cooldown starts on arrival.
                        PluginConfig cfg = config.get();
                        // Bypass permissions are read again on arrival, so a change during the
                        // teleport takes effect.
                        boolean cooldownBypass = online.hasPermission(BYPASS_COOLDOWN) || online.hasPermission(ADMIN);
                        if (!cooldownBypass && cfg.cooldown().enabled() && cfg.cooldown().seconds() > 0
                                && cfg.cooldown().startOnSuccess()) {
                            cooldowns.start(id, cfg.cooldown().seconds());
                        }
                    } else {
                        messages.get().send(online, "teleport-failed", Map.of("home", home.name()));
                        if (error != null) {
                            logger.log(Level.WARNING, "Teleport failed for " + online.getName(), error);
                        }
                    }
                }));
    }

    private void reportMissingWorld(Player player, Home home) {
        messages.get().send(player, "world-not-found",
                Map.of("home", home.name(), "world", home.worldName()));
        effects.get().teleportCancelled(player);
        logger.warning("Player " + player.getName() + " requested home '" + home.name()
                + "' but world '" + home.worldName() + "' is not loaded. "
                + "The home is kept and will work again if the world returns.");
    }
}
