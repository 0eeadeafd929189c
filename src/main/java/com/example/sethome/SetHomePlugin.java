package com.example.sethome;

import com.example.sethome.clientintegration.ClientIntegration;
import com.example.sethome.command.AbstractPlayerCommand;
import com.example.sethome.command.DelHomeCommand;
import com.example.sethome.command.HomeCommand;
import com.example.sethome.command.HomeTabCompleter;
import com.example.sethome.command.HomesCommand;
import com.example.sethome.command.PaperCommandAdapter;
import com.example.sethome.command.SetHomeCommand;
import com.example.sethome.compat.CompatibilityProvider;
import com.example.sethome.compat.RuntimeCompatibility;
import com.example.sethome.config.EffectService;
import com.example.sethome.config.MessageService;
import com.example.sethome.config.PluginConfig;
import com.example.sethome.listener.CombatTagListener;
import com.example.sethome.listener.PlayerConnectionListener;
import com.example.sethome.listener.TeleportGuardListener;
import com.example.sethome.manager.CombatTagManager;
import com.example.sethome.manager.HomeLimitResolver;
import com.example.sethome.manager.HomeManager;
import com.example.sethome.manager.PlayerPersistence;
import com.example.sethome.manager.SafetyChecker;
import com.example.sethome.manager.ShareManager;
import com.example.sethome.manager.TeleportManager;
import com.example.sethome.model.PlayerHomeData;
import com.example.sethome.repository.HomeRepository;
import com.example.sethome.storage.HomeStorage;
import com.example.sethome.storage.yaml.YamlHomeStorage;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. Detects the runtime compatibility layer up front, then wires
 * every service together. All home/teleport business logic lives in the manager
 * classes; this class is composition only.
 */
public class SetHomePlugin extends JavaPlugin {

    // Rebuilt wholesale on /reload, so they must be volatile to stay visible to
    // the listener/command threads.
    private volatile PluginConfig config;
    private volatile MessageService messages;
    private volatile EffectService effectService;
    private CompatibilityProvider compat;

    private HomeRepository repository;
    private HomeStorage storage;
    private HomeManager homeManager;
    private ShareManager shareManager;
    private CombatTagManager combatTagManager;
    private TeleportManager teleportManager;
    private PlayerConnectionListener connectionListener;

    @Override
    public void onEnable() {
        // Pick the right API implementation for the running server FIRST so every
        // other component can rely on the abstraction.
        compat = RuntimeCompatibility.detect(getLogger());

        // --- configuration ---
        saveDefaultConfig();
        // On first enable all three fields are null, so a section that fails to build falls back
        // to its defaults instead of staying null.
        rebuildConfigState();

        // --- persistence ---
        storage = new YamlHomeStorage(new File(getDataFolder(), "homes"), getLogger());
        repository = new HomeRepository();
        // The same persistence instance is shared by ShareManager and HomeManager.
        PlayerPersistence persistence = new PlayerPersistence(storage, repository, getLogger());

        // --- services ---
        HomeLimitResolver limitResolver = new HomeLimitResolver(this::currentConfig);
        shareManager = new ShareManager(this, repository, storage, this::currentConfig, persistence, getLogger());
        homeManager = new HomeManager(repository, limitResolver, shareManager, persistence, this::currentConfig);

        SafetyChecker safetyChecker = new SafetyChecker(this::currentConfig);
        combatTagManager = new CombatTagManager(this::currentConfig);
        teleportManager = new TeleportManager(this, this::currentConfig, this::messages, this::effects,
                safetyChecker, combatTagManager, getLogger());

        // --- wiring ---
        registerCommands();
        // Must run before the loop below, because it creates connectionListener.
        registerListeners();

        // Players already online when the plugin enables (e.g. via /reload) never
        // joined, so their data would otherwise never load.
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Loads synchronously in enable order. Each online player is loaded once here; later
            // joins go through the listener.
            connectionListener.loadPlayer(player.getUniqueId());
        }

        // Purely additive convenience features - any failure here is contained.
        ClientIntegration.apply(this);

        getLogger().info("SetHome enabled (storage = YAML). " + compat.summary());
    }

    @Override
    public void onDisable() {
        // Stop scheduling new work first so the final flush below wins.
        if (teleportManager != null) {
            // Every step is null-checked because onDisable can run after an onEnable that failed
            // part way, leaving fields unset.
            teleportManager.shutdown();
        }
        if (combatTagManager != null) {
            combatTagManager.clearAll();
        }
        // One last flush of anything still dirty.
        if (repository != null && storage != null) {
            // Each save is isolated, so one player's failure does not stop the rest from being
            // written.
            for (Map.Entry<UUID, PlayerHomeData> e : repository.dirtySnapshot().entrySet()) {
                try {
                    storage.save(e.getKey(), e.getValue());
                } catch (RuntimeException ex) {
                    getLogger().log(Level.SEVERE, "Failed to queue save for " + e.getKey(), ex);
                }
            }
        }
        if (storage != null) {
            // Storage is shut down only after every dirty entry has been handed to save.
            storage.shutdown();
        }
        getLogger().info("SetHome disabled.");
    }

    /** Reloads the configuration and reports the result to {@code feedback}. */
    public void reload(CommandSender feedback) {
        try {
            reloadConfig();
            // If a single section fails, build keeps the old value for that section only; the
            // others still update.
            rebuildConfigState();
            messages.send(feedback, "reload-success", Map.of());
            getLogger().info("Configuration reloaded by " + feedback.getName() + ".");
        } catch (RuntimeException ex) {
            getLogger().log(Level.SEVERE, "Reload failed, keeping previous configuration.", ex);
            // String.valueOf turns a null exception message into "null", because Map.of rejects
            // null values.
            messages.send(feedback, "reload-failed", Map.of("error", String.valueOf(ex.getMessage())));
        }
    }

    /**
     * Rebuilds the config-derived state from current plugin configuration files.
     *
     * <p>Each major section uses a transactional pattern: build a fresh value first,
     * and only replace the active field after that build succeeds.</p>
     */
    private void rebuildConfigState() {
        // The message and effect sections read the same getConfig() as PluginConfig, each guarded
        // separately.
        config = build("config.yml", config, PluginConfig::defaults, () -> PluginConfig.from(getConfig()));
        messages = build("messages", messages, MessageService::defaults, () -> MessageService.from(getConfig()));
        effectService = build("sounds/particles", effectService, EffectService::disabled,
                () -> EffectService.from(getConfig(), getLogger()));
    }

    /**
     * Builds a config section through one transactional pattern.
     *
     * @return newly built value; when the build fails, {@code current}, or the
     *         fallback if there is no current value
     */
    private <T> T build(String section, T current, Supplier<T> fallback, Supplier<T> builder) {
        try {
            return builder.get();
        } catch (RuntimeException ex) {
            getLogger().log(Level.SEVERE,
                    "Invalid '" + section + "' config; keeping the previous values for it.", ex);
            // Order of preference: the new value, then the previous value, then the defaults. The
            // defaults are only used when nothing was ever built.
            return current != null ? current : fallback.get();
        }
    }

    private void registerCommands() {
        // The home-name commands share one tab completer.
        HomeTabCompleter completer = new HomeTabCompleter(this);

        bind("sethome", new SetHomeCommand(this), completer);
        bind("home", new HomeCommand(this), completer);
        bind("delhome", new DelHomeCommand(this), completer);
        // /homes has no completer because it takes no home name.
        bind("homes", new HomesCommand(this), null);
    }

    /**
     * Binds a command to its plugin.yml registration when one exists. Without one
     * it is registered programmatically. A failure is logged and the command
     * skipped; the rest of the plugin still works.
     */
    private void bind(String name, AbstractPlayerCommand executor, HomeTabCompleter completer) {
        try {
            PluginCommand command = getCommand(name);
            if (command != null) {
                command.setExecutor(executor);
                if (completer != null) {
                    command.setTabCompleter(completer);
                }
                return;
            }
        } catch (UnsupportedOperationException ignored) {
            // Fully programmatic setup: no plugin.yml entry to bind to.
        }
        try {
            // Throwable is caught so one command's failure does not stop the commands bound after
            // it.
            registerCommand(name, new PaperCommandAdapter(name, executor, completer));
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Could not register command '" + name + "'.", t);
        }
    }

    private void registerListeners() {
        // Kept in a field because both the enable loop and retryLoad need it.
        connectionListener = new PlayerConnectionListener(this, storage, repository, getLogger());
        Bukkit.getPluginManager().registerEvents(connectionListener, this);
        Bukkit.getPluginManager().registerEvents(new TeleportGuardListener(teleportManager, this::currentConfig), this);
        Bukkit.getPluginManager().registerEvents(new CombatTagListener(combatTagManager), this);
    }

    // --- accessors for collaborating services / commands ---

    public CompatibilityProvider compat() {
        return compat;
    }

    /**
     * Reads the volatile field, so two calls can return different objects across a reload. Read
     * once where consistency matters.
     */
    public PluginConfig currentConfig() {
        return config;
    }

    public MessageService messages() {
        return messages;
    }

    public EffectService effects() {
        return effectService;
    }

    /** Re-attempts loading a player's data, e.g. after an earlier load failure. */
    public void retryLoad(UUID playerId) {
        // Null until registerListeners has run, for example when enable failed earlier; the call
        // is then a no-op.
        if (connectionListener != null) {
            connectionListener.loadPlayer(playerId);
        }
    }

    public HomeRepository repository() {
        return repository;
    }

    public HomeManager homeManager() {
        return homeManager;
    }

    public ShareManager shareManager() {
        return shareManager;
    }

    public TeleportManager teleportManager() {
        return teleportManager;
    }

    public CombatTagManager combatTag() {
        return combatTagManager;
    }
}
