/*
 * Runs the /home sharing subcommands. invite and uninvite check permission and argument count,
 * resolve the target player and normalize the home name, then call the share manager, whose future
 * completes with an outcome; the callback is wrapped in MainThread.run, where the sender gets a
 * success or failure message and an online target is notified. shared combines an immediate
 * outgoing snapshot with an asynchronous incoming lookup. args[0] is the subcommand itself, so
 * args[1] holds the player and args[2] the home.
 */
package com.example.sethome.command;

import com.example.sethome.SetHomePlugin;
import com.example.sethome.manager.ShareManager;
import com.example.sethome.util.HomeNameValidator;
import com.example.sethome.util.MainThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Implements the {@code /home} sharing subcommands ({@code shared}, {@code invite}
 * and {@code uninvite}), dispatched from {@code /home}.
 */
public final class HomeShareCommands {

    private final SetHomePlugin plugin;

    public HomeShareCommands(SetHomePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * {@code /home invite <player> <home>} — shares one of the sender's homes
     * with another player, who is notified if online. The bare form
     * {@code /home invite} prints the sender's outgoing shares.
     */
    public void invite(Player player, String[] args) {
        // Checked before any argument parsing, so a player without sethome.share or sethome.admin
        // never sees usage or lookup messages.
        if (!hasShare(player)) {
            plugin.messages().send(player, "no-permission", Map.of());
            return;
        }
        // args[0] is "invite" itself, so a length of 1 means nothing else was typed.
        if (args.length == 1) {
            // Bare list form: a read-only view of this player's outgoing shares.
            plugin.messages().send(player, "shared-header-mine", Map.of());
            renderOutgoing(player, plugin.shareManager().outgoingShares(player.getUniqueId()));
            return;
        }
        // Exactly three tokens are required, e.g. {"invite", player, home}; two or four or more
        // fall through to usage.
        if (args.length != 3) {
            plugin.messages().send(player, "usage-invite", Map.of());
            return;
        }
        // The target is resolved before the home name is checked, so an unknown player is reported
        // even when the home name is also invalid.
        Optional<HomeTargetResolver.OwnerRef> target = HomeTargetResolver.resolveOwner(player, args[1]);
        if (target.isEmpty()) {
            plugin.messages().send(player, "share-player-not-found", Map.of());
            return;
        }
        // An empty result means the name was rejected; the max placeholder shows the configured
        // maximum name length.
        Optional<String> home = HomeNameValidator.normalize(args[2], plugin.currentConfig());
        if (home.isEmpty()) {
            plugin.messages().send(player, "invalid-name",
                    Map.of("max", String.valueOf(plugin.currentConfig().maxNameLength())));
            return;
        }
        UUID targetUuid = target.get().uuid();
        String targetName = target.get().name();
        String homeName = home.get();
        // The callback runs inside MainThread.run so the messages and the Bukkit.getPlayer lookup
        // happen on the main thread, not on the thread that completes the future.
        plugin.shareManager().grantShare(player.getUniqueId(), homeName, targetUuid)
                .whenComplete((outcome, err) -> MainThread.run(plugin, () -> {
                    // On exceptional completion outcome is null, so only the error is logged and
                    // the player gets error-generic.
                    if (err != null) {
                        plugin.getLogger().log(Level.SEVERE, "grantShare failed", err);
                        plugin.messages().send(player, "error-generic", Map.of());
                        return;
                    }
                    // Failure keys from the share manager may need player/home placeholders it did
                    // not supply; merge fills just those.
                    if (!outcome.ok()) {
                        // Add the player/home placeholders only where the outcome
                        // does not already carry them.
                        plugin.messages().send(player,
                                outcome.messageKey(), merge(outcome.placeholders(), targetName, homeName));
                        return;
                    }
                    plugin.messages().send(player, "share-invite-sent",
                            Map.of("player", targetName, "home", homeName));
                    // Bukkit.getPlayer returns null for an offline target, who then gets no
                    // notice.
                    Player online = Bukkit.getPlayer(targetUuid);
                    if (online != null) {
                        plugin.messages().send(online, "share-invite-received",
                                Map.of("player", player.getName(), "home", homeName));
                    }
                }));
    }

    /** {@code /home uninvite <player> <home>} — revokes one grant. */
    public void uninvite(Player player, String[] args) {
        // Same permission rule as invite, but there is no bare list form: a lone "uninvite" goes
        // to usage.
        if (!hasShare(player)) {
            plugin.messages().send(player, "no-permission", Map.of());
            return;
        }
        if (args.length != 3) {
            plugin.messages().send(player, "usage-uninvite", Map.of());
            return;
        }
        Optional<HomeTargetResolver.OwnerRef> target = HomeTargetResolver.resolveOwner(player, args[1]);
        if (target.isEmpty()) {
            plugin.messages().send(player, "share-player-not-found", Map.of());
            return;
        }
        Optional<String> home = HomeNameValidator.normalize(args[2], plugin.currentConfig());
        if (home.isEmpty()) {
            plugin.messages().send(player, "invalid-name",
                    Map.of("max", String.valueOf(plugin.currentConfig().maxNameLength())));
            return;
        }
        UUID targetUuid = target.get().uuid();
        String targetName = target.get().name();
        String homeName = home.get();
        // Mirrors invite: the outcome is handled on the main thread, with error-generic on failure
        // and merged placeholders for a refused revoke.
        plugin.shareManager().revokeShare(player.getUniqueId(), homeName, targetUuid)
                .whenComplete((outcome, err) -> MainThread.run(plugin, () -> {
                    if (err != null) {
                        plugin.getLogger().log(Level.SEVERE, "revokeShare failed", err);
                        plugin.messages().send(player, "error-generic", Map.of());
                        return;
                    }
                    if (!outcome.ok()) {
                        plugin.messages().send(player,
                                outcome.messageKey(), merge(outcome.placeholders(), targetName, homeName));
                        return;
                    }
                    plugin.messages().send(player, "share-uninvite-done",
                            Map.of("player", targetName, "home", homeName));
                    // Only an online target is told their access was revoked.
                    Player online = Bukkit.getPlayer(targetUuid);
                    if (online != null) {
                        plugin.messages().send(online, "share-access-revoked",
                                Map.of("player", player.getName(), "home", homeName));
                    }
                }));
    }

    /**
     * {@code /home shared} — lists the sender's outgoing shares (snapshot taken on
     * the calling thread, so they are still listed if the incoming lookup fails)
     * and the incoming shares, rendering on the main thread. Stale incoming
     * grants reported by the lookup are pruned.
     */
    public void shared(Player player) {
        // Outgoing: an in-memory snapshot, independent of the async lookup.
        List<ShareManager.OutgoingEntry> outgoing =
                plugin.shareManager().outgoingShares(player.getUniqueId());
        // The outgoing list above was read before this call, so it prints even if this future
        // fails.
        plugin.shareManager().incomingShares(player.getUniqueId())
                .whenComplete((incoming, err) -> MainThread.run(plugin, () -> {
                    // After a failed lookup incoming is null; an empty IncomingShares stands in so
                    // the outgoing section still renders and the received section shows the empty
                    // line.
                    ShareManager.IncomingShares in =
                            incoming != null ? incoming
                                    : ShareManager.IncomingShares.empty();
                    if (err != null) {
                        plugin.getLogger().log(Level.SEVERE, "incomingShares failed", err);
                    }
                    // Pruning runs before rendering on every completion, including a failed one,
                    // with whatever stale list in carries.
                    plugin.shareManager().pruneStale(player.getUniqueId(), in.stale());

                    plugin.messages().send(player, "shared-header-mine", Map.of());
                    renderOutgoing(player, outgoing);

                    plugin.messages().send(player, "shared-header-received", Map.of());
                    if (in.valid().isEmpty()) {
                        plugin.messages().sendLine(player, "shared-list-empty", Map.of());
                    } else {
                        for (ShareManager.SharedEntry e : in.valid()) {
                            plugin.messages().sendLine(player, "shared-entry-received",
                                    Map.of("player", e.ownerName(), "home", e.homeName()));
                        }
                    }
                }));
    }

    /**
     * Shared by bare /home invite and /home shared: each entry prints its home line followed by
     * one line per target name, and an empty list prints shared-list-empty.
     */
    private void renderOutgoing(Player player,
                                List<ShareManager.OutgoingEntry> entries) {
        if (entries.isEmpty()) {
            plugin.messages().sendLine(player, "shared-list-empty", Map.of());
            return;
        }
        for (ShareManager.OutgoingEntry e : entries) {
            plugin.messages().sendLine(player, "shared-entry-mine",
                    Map.of("home", e.homeName()));
            for (String name : e.targetNames()) {
                plugin.messages().sendLine(player, "shared-entry-mine-target",
                        Map.of("player", name));
            }
        }
    }

    /**
     * Either permission grants both invite and uninvite.
     */
    private boolean hasShare(Player player) {
        return player.hasPermission("sethome.share") || player.hasPermission("sethome.admin");
    }

    /**
     * Fills the {@code player}/{@code home} keys into an outcome's placeholder
     * map without overriding keys it already carries.
     */
    private static Map<String, String> merge(Map<String, String> base,
                                             String targetName, String homeName) {
        // Copied into a new HashMap so the outcome's own map is never written to; e.g. base
        // {"home": "Base"} with homeName "base" keeps "Base" and only gains player = targetName.
        Map<String, String> ph = new HashMap<>(base);
        ph.putIfAbsent("player", targetName);
        ph.putIfAbsent("home", homeName);
        return ph;
    }
}
