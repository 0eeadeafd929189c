package com.example.sethome.clientintegration;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.config.PluginConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point for the convenience integrations. Called once at the end of
 * {@code SetHomePlugin#onEnable}.
 *
 * <p>{@link #apply} registers the server link for the homes menu. Failures are
 * logged and contained; the {@code /homes} command remains the complete
 * interface.</p>
 */
public final class ClientIntegration {

    private ClientIntegration() {
    }

    /**
     * Applies the client-integration component.
     *
     * @param plugin the plugin whose configuration and logger are used
     */
    public static void apply(SetHomePlugin plugin) {
        Logger log = plugin.getLogger();
        try {
            PluginConfig.ClientIntegration cfg = plugin.currentConfig().clientIntegration();
            // A missing client-integration section means the feature is off; it is not an error.
            if (cfg == null) {
                return;
            }
            ServerLinksIntegration.apply(log, cfg.enabled(), cfg.serverLink());
        } catch (Exception | LinkageError ex) {
            log.log(Level.WARNING,
                    "Client integration failed to initialise; /homes is unaffected.", ex);
        }
    }
}
