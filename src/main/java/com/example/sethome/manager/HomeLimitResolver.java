package com.example.sethome.manager;

import com.example.sethome.config.PluginConfig;

import java.util.Locale;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Resolves the effective home limit for a player. A limit grant is a
 * Bukkit permission node: {@code sethome.limit.<n>} grants exactly {@code n},
 * {@code sethome.limit.unlimited} removes the cap, and a player holding several
 * grants is allowed the highest. {@code sethome.admin} is treated as unlimited.
 * Without a positive grant the configured default limit applies.
 */
public final class HomeLimitResolver {

    private static final String LIMIT_PREFIX = "sethome.limit.";
    private static final String UNLIMITED = LIMIT_PREFIX + "unlimited";

    private final Supplier<PluginConfig> config;

    public HomeLimitResolver(Supplier<PluginConfig> config) {
        this.config = config;
    }

    public int resolve(Player player) {
        // Admin and the explicit unlimited node short-circuit the permission scan.
        if (player.hasPermission("sethome.admin") || player.hasPermission(UNLIMITED)) {
            return Integer.MAX_VALUE;
        }

        int best = -1;
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            // Negated grants are skipped, so a node set to false never raises the limit.
            if (!info.getValue()) {
                continue;
            }
            // Lowercased before matching, so a mixed-case node still counts as a limit grant.
            String permission = info.getPermission().toLowerCase(Locale.ROOT);
            if (!permission.startsWith(LIMIT_PREFIX)) {
                continue;
            }
            String suffix = permission.substring(LIMIT_PREFIX.length());
            if (suffix.equals("unlimited")) {
                return Integer.MAX_VALUE;
            }
            try {
                int limit = Integer.parseInt(suffix);
                // Zero and negative grants are ignored. Holding limit.3 and limit.10 gives 10.
                if (limit > 0 && limit > best) {
                    best = limit;
                }
            } catch (NumberFormatException ignored) {
                // Not a numeric grant (e.g. sethome.limit.foo) — skip it.
            }
        }

        // A negative configured default is clamped to 0, meaning no homes.
        return best > 0 ? best : Math.max(0, config.get().defaultLimit());
    }
}
