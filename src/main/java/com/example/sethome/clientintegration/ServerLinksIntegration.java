package com.example.sethome.clientintegration;

import com.example.sethome.config.PluginConfig;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ServerLinks;

/**
 * Registers the configured link in the server's pause-menu server links, shown
 * by the client under its <em>Server Links</em> button. A link whose URL is
 * already registered is not added again.
 */
final class ServerLinksIntegration {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private ServerLinksIntegration() {
    }

    static void apply(Logger log, boolean masterEnabled, PluginConfig.ServerLink cfg) {
        // With the master switch off, no link config, or the link disabled, nothing is registered
        // and nothing is logged.
        if (!masterEnabled || cfg == null || !cfg.enabled()) {
            return;
        }
        // A null URL is treated like an empty one. Surrounding whitespace is ignored.
        String raw = cfg.url() == null ? "" : cfg.url().trim();
        if (raw.isEmpty()) {
            return;
        }
        try {
            // URI.create throws IllegalArgumentException on bad syntax. The catch below logs it as
            // a warning.
            URI uri = URI.create(raw);
            // Relative URIs and opaque ones such as mailto: have no scheme or no host and are
            // rejected.
            if (uri.getScheme() == null || uri.getHost() == null) {
                log.warning("client-integration.server-link.url is not a valid absolute URL: " + raw);
                return;
            }
            ServerLinks links = Bukkit.getServerLinks();
            // Skip if a link with this URL is already registered.
            boolean already = links.getLinks().stream()
                    .anyMatch(link -> uri.equals(link.getUrl()));
            if (already) {
                return;
            }
            // A null or blank label falls back to "&6SetHome", parsed with & colour codes.
            links.addLink(LEGACY.deserialize(orDefault(cfg.label(), "&6SetHome")), uri);
            log.info("Registered pause-menu server link -> " + raw);
        } catch (Exception | LinkageError ex) {
            // Never let a Paper API hiccup (or a server missing the API)
            // take the rest of the plugin down with it.
            log.log(Level.WARNING, "Could not register the pause-menu server link; skipping.", ex);
        }
    }

    private static String orDefault(String value, String fallback) {
        return (value == null || value.isBlank()) ? fallback : value;
    }
}
