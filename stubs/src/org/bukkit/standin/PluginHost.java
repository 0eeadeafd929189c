// Stand-in for the Paper API (not the real one): the stand-in server's plug-in loading.
package org.bukkit.standin;

import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** Loads, enables and disables the plug-in on the class path as Paper does from its jar. */
final class PluginHost {

    private static final Logger LOG = Logger.getLogger("Server");

    private final ServerCore server;
    private final ClassLoader loader = PluginHost.class.getClassLoader();
    private JavaPlugin plugin;

    PluginHost(ServerCore server) {
        this.server = server;
    }

    /** Reads paper-plugin.yml, bootstraps, discovers data packs and enables the plug-in. */
    void load() {
        Description description;
        try {
            description = readDescription();
        } catch (IOException | RuntimeException e) {
            LOG.log(Level.SEVERE, "Could not read paper-plugin.yml", e);
            return;
        }
        if (description == null) {
            LOG.severe("No paper-plugin.yml on the class path; no plug-in loaded");
            return;
        }
        description.permissionDefaults().forEach(server::declarePermission);
        Path dataDirectory = server.folder().resolve("plugins").resolve(description.name());
        Bootstrap context = new Bootstrap(dataDirectory, description.name());
        try {
            Files.createDirectories(dataDirectory);
            if (description.bootstrapper() != null) {
                newInstance(description.bootstrapper(), PluginBootstrap.class).bootstrap(context);
            }
        } catch (Exception | LinkageError e) {
            LOG.log(Level.SEVERE, "Could not bootstrap " + description.name(), e);
            return;
        }
        context.fire(LifecycleEvents.DATAPACK_DISCOVERY, new Datapacks.Discovery(new Datapacks(server.output())));
        try {
            plugin = server.createPlugin(Class.forName(description.main(), true, loader).asSubclass(JavaPlugin.class),
                    new ServerCore.PluginSlot(description.name(), dataDirectory.toFile()));
        } catch (Exception | LinkageError e) {
            LOG.log(Level.SEVERE, "Could not load main class " + description.main(), e);
            return;
        }
        server.setPluginEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            disable();
        }
        server.announceCommands();
    }

    /** Disables the plug-in if it is enabled: onDisable, then its handlers, tasks and commands go. */
    void disable() {
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        server.setPluginEnabled(false);
        server.forget(plugin);
    }

    private <T> T newInstance(String className, Class<T> type) throws ReflectiveOperationException {
        return Class.forName(className, true, loader).asSubclass(type).getDeclaredConstructor().newInstance();
    }

    private Description readDescription() throws IOException {
        try (InputStream in = loader.getResourceAsStream("paper-plugin.yml")) {
            if (in == null) {
                return null;
            }
            Object root = new Yaml(new SafeConstructor(new LoaderOptions()))
                    .load(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!(root instanceof Map<?, ?> yaml)) {
                throw new IOException("paper-plugin.yml is not a mapping");
            }
            Map<String, Boolean> defaults = new LinkedHashMap<>();
            if (yaml.get("permissions") instanceof Map<?, ?> permissions) {
                for (Map.Entry<?, ?> entry : permissions.entrySet()) {
                    Object value = entry.getValue() instanceof Map<?, ?> node ? node.get("default") : null;
                    defaults.put(String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT), grantedByDefault(value));
                }
            }
            Object bootstrapper = yaml.get("bootstrapper");
            return new Description(required(yaml, "name"), required(yaml, "main"),
                    bootstrapper == null ? null : bootstrapper.toString(), defaults);
        }
    }

    private static String required(Map<?, ?> yaml, String key) throws IOException {
        Object value = yaml.get(key);
        if (value == null || value.toString().isBlank()) {
            throw new IOException("paper-plugin.yml has no '" + key + "'");
        }
        return value.toString();
    }

    /** Whether a player who is not op gets a permission with this {@code default}. */
    private static boolean grantedByDefault(Object value) {
        // Only these four spellings are accepted and any other throws, unlike Bukkit's
        // PermissionDefault, which also takes aliases such as yes, no and notop.
        String text = value == null ? "op" : value.toString().trim().toLowerCase(Locale.ROOT);
        return switch (text) {
            case "true", "not op" -> true;
            case "false", "op" -> false;
            default -> throw new IllegalArgumentException("Unknown permission default: " + value);
        };
    }

    /** What paper-plugin.yml says. */
    private record Description(String name, String main, String bootstrapper,
            Map<String, Boolean> permissionDefaults) {
    }
}
