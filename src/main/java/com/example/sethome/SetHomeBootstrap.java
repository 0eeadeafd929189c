package com.example.sethome;

import com.example.sethome.clientintegration.PackFormat;
import com.example.sethome.clientintegration.QuickActionIntegration;
import com.example.sethome.compat.ServerVersion;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Registers the Quick Actions data pack during data pack discovery.
 *
 * <p>{@link #bootstrap} only <em>registers</em> a lifecycle handler. The pack is
 * written to disk and registered inside the
 * {@link LifecycleEvents#DATAPACK_DISCOVERY} handler.</p>
 *
 * <p>Any failure is caught and logged; the plugin still enables and {@code /homes}
 * keeps working without Quick Actions.</p>
 */
public final class SetHomeBootstrap implements PluginBootstrap {

    /** Directory, under the plugin data folder, holding the written-out data pack. */
    public static final String INSTALL_DIR = "quick-actions-datapack";

    /** Logger used while resolving the pack format. */
    private static final Logger LOG = Logger.getLogger("SetHome-bootstrap");

    @Override
    public void bootstrap(@NotNull BootstrapContext context) {
        // The handler only runs later, at data pack discovery, so the version check, the config
        // read and the disk write all happen there rather than during bootstrap.
        context.getLifecycleManager().registerEventHandler(LifecycleEvents.DATAPACK_DISCOVERY, event -> {
            // LinkageError is caught as well as Exception, so a class that fails to load at
            // runtime is logged like any other failure.
            try {
                // A server known to be older than 1.21.6 gets no pack.
                ServerVersion minecraft = PackFormat.serverMinecraftVersion();
                // An unknown version is let through: when version.json cannot be read, the pack is
                // still written, using the 1.21.6 layout.
                if (minecraft.isKnown() && !minecraft.isAtLeast(1, 21, 6)) {
                    return;
                }
                // Settings are read before the pack format is resolved, so a disabled config skips
                // the version.json read and the disk write entirely.
                QuickActionIntegration.Settings settings = readSettings(context.getDataDirectory());
                if (!settings.enabled()) {
                    return;
                }

                int packFormat = PackFormat.resolve(LOG, minecraft);
                Path installDir = context.getDataDirectory().resolve(INSTALL_DIR);
                // The pack must be written before it is registered; discoverPack points at this
                // directory. An unknown version is written as 1.21.6, the lowest version that gets
                // this far.
                QuickActionIntegration.sync(installDir,
                        minecraft.isKnown() ? minecraft : ServerVersion.of(1, 21, 6),
                        settings, packFormat);
                Path packDir = installDir.resolve(QuickActionIntegration.PACK_DIR_NAME);
                // "sethome" is the pack id. Auto-enable means an operator never has to run a
                // datapack command.
                event.registrar().discoverPack(packDir, "sethome",
                        cfg -> cfg.autoEnableOnServerStart(true));
                context.getLogger().info("SetHome Quick Actions datapack registered and set to auto-enable on start (pack_format "
                        + packFormat + ").");
            } catch (Exception | LinkageError ex) {
                // Each feature optional: log it, never abort the load.
                context.getLogger().warn(
                        "SetHome: could not register the Quick Actions datapack; /homes still works.", ex);
            }
        });
    }

    /**
     * Reads the quick-action settings straight from {@code config.yml}.
     * Malformed config falls back to the defaults and never blocks pack registration.
     */
    static QuickActionIntegration.Settings readSettings(Path dataDir) {
        String title = "&6SetHome";
        String body = "&7Open your homes";
        String button = "&aHomes";
        boolean enabled = true;
        // Any RuntimeException while reading keeps whatever values were set before it. A broken
        // file therefore still registers the pack, with default texts.
        try {
            File cfgFile = dataDir.resolve("config.yml").toFile();
            // Without a config.yml every default applies, including enabled = true.
            if (cfgFile.isFile()) {
                YamlConfiguration cfg =
                        YamlConfiguration.loadConfiguration(cfgFile);
                // Both flags must be true. A missing key counts as true.
                enabled = cfg.getBoolean("client-integration.enabled", true)
                        && cfg.getBoolean("client-integration.quick-action.enabled", true);
                title = cfg.getString("client-integration.quick-action.title", title);
                body = cfg.getString("client-integration.quick-action.body", body);
                button = cfg.getString("client-integration.quick-action.button", button);
            }
        } catch (RuntimeException ignored) {
        }
        return new QuickActionIntegration.Settings(enabled, title, body, button);
    }
}
