package com.example.sethome.command;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.manager.HomeException;
import com.example.sethome.model.Home;
import com.example.sethome.util.HomeNameValidator;
import com.example.sethome.util.MainThread;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.entity.Player;

/**
 * {@code /home [subcommand]} — with no subcommand teleports; with a recognized
 * subcommand runs {@code shared}, {@code invite} or {@code uninvite}.
 */
public final class HomeCommand extends AbstractPlayerCommand {

    private final HomeShareCommands share;

    public HomeCommand(SetHomePlugin plugin) {
        super(plugin, "sethome.home");
        this.share = new HomeShareCommands(plugin);
    }

    @Override
    protected void execute(Player player, String[] args, String label) throws HomeException {
        // Subcommands take precedence over a home of the same name.
        if (args.length >= 1 && HomeTargetResolver.isSubcommand(args[0])) {
            // Lower-cased with Locale.ROOT so matching is case-insensitive and independent of the
            // server locale. A recognized token with no case here does nothing.
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "invite" -> share.invite(player, args);
                case "uninvite" -> share.uninvite(player, args);
                case "shared" -> share.shared(player);
                default -> { }
            }
            return;
        }

        // With no argument, null is passed and resolveForTeleport decides which home applies.
        String token = args.length >= 1 ? args[0] : null;
        // Owner-targeted teleport: "/home <owner>:<home>"; empty owner part
        // ("/home :home") means an own home.
        if (token != null && token.indexOf(':') >= 0) {
            teleportToTargeted(player, token);
            return;
        }

        Home home = plugin.homeManager().resolveForTeleport(player, token);
        plugin.teleportManager().request(player, home);
    }

    /**
     * Resolves and starts a teleport to a home given as {@code <owner>:<home>}.
     * The home name is validated and the owner resolved first; another player's
     * home additionally needs {@code sethome.share.receive} or
     * {@code sethome.admin}. The share manager then decides whether the home may
     * be used, and the teleport is started on the main thread.
     */
    private void teleportToTargeted(Player player, String token) throws HomeException {
        int sep = token.indexOf(':');
        String ownerPart = token.substring(0, sep);
        String homePart = token.substring(sep + 1);

        if (ownerPart.isEmpty()) {
            // "/home :home" → the sender's own home.
            Home home = plugin.homeManager().resolveForTeleport(player, homePart);
            plugin.teleportManager().request(player, home);
            return;
        }

        // The name is checked before the owner lookup, so a bad name is reported even when the
        // owner is unknown.
        Optional<String> homeName = HomeNameValidator.normalize(homePart, config());
        if (homeName.isEmpty()) {
            messages().send(player, "invalid-name",
                    Map.of("max", String.valueOf(config().maxNameLength())));
            return;
        }

        Optional<HomeTargetResolver.OwnerRef> owner =
                HomeTargetResolver.resolveOwner(player, ownerPart);
        if (owner.isEmpty()) {
            messages().send(player, "share-player-not-found", Map.of());
            return;
        }
        UUID ownerUuid = owner.get().uuid();
        // Own homes need no sharing permission.
        if (!ownerUuid.equals(player.getUniqueId())
                && !player.hasPermission("sethome.share.receive")
                && !player.hasPermission("sethome.admin")) {
            messages().send(player, "no-permission", Map.of());
            return;
        }

        plugin.shareManager().resolveSharedHome(player.getUniqueId(), ownerUuid, homeName.get())
                .whenComplete((outcome, err) -> MainThread.run(plugin, () -> {
                    if (err != null) {
                        plugin.getLogger().log(Level.SEVERE,
                                "Shared teleport resolution failed", err);
                        messages().send(player, "error-generic", Map.of());
                        return;
                    }
                    if (!outcome.ok()) {
                        messages().send(player, outcome.messageKey(), outcome.placeholders());
                        return;
                    }
                    plugin.teleportManager().request(player, outcome.home());
                }));
    }
}
