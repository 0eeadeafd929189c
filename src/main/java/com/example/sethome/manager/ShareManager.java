package com.example.sethome.manager;

import com.example.sethome.config.PluginConfig;
import com.example.sethome.model.Home;
import com.example.sethome.model.ShareGrant;
import com.example.sethome.repository.HomeRepository;
import com.example.sethome.storage.HomeStorage;
import com.example.sethome.util.MainThread;
import com.example.sethome.util.PlayerNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Central service of the home-sharing feature. The owner's side of a share is the
 * {@code sharedWith} set of the owner's {@link Home}, and each target's "shared with me" list is a
 * persistent index in the target's own data ({@code receivedShares}).
 *
 * <h2>Cross-player mutations</h2>
 * Granting/revoking a share also has to write the TARGET's index. A loaded target is updated in
 * memory and flushed; for a target that is not loaded the write goes through
 * {@link HomeStorage#mutate}, and if the target has been loaded in the meantime the change is
 * mirrored into their cached data on the main thread.
 *
 * <h2>Thread affinity</h2>
 * Validation that touches loaded data runs on the main thread; storage I/O uses async futures.
 */
public final class ShareManager {

    /**
     * Owner-side view of one outgoing share: the shared home and the names of the players it is
     * shared with, sorted case-insensitively for stable display.
     */
    public record OutgoingEntry(String homeName, List<String> targetNames) {}

    /** Target-side view of one accessible home: its owner (for the ref) plus display/open fields. */
    public record SharedEntry(UUID ownerUuid, String ownerName, String homeName) {}

    /** Result of resolving the target's incoming grants against the owners' live data. */
    public record IncomingShares(List<SharedEntry> valid, List<ShareGrant> stale) {
        public static IncomingShares empty() {
            return new IncomingShares(List.of(), List.of());
        }
    }

    private final Plugin plugin;
    private final HomeRepository repository;
    private final HomeStorage storage;
    private final Supplier<PluginConfig> config;
    private final PlayerPersistence persistence;
    private final Logger logger;

    public ShareManager(Plugin plugin, HomeRepository repository, HomeStorage storage,
                        Supplier<PluginConfig> config, PlayerPersistence persistence, Logger logger) {
        this.plugin = plugin;
        this.repository = repository;
        this.storage = storage;
        this.config = config;
        this.persistence = persistence;
        this.logger = logger;
    }

    // --- grant / revoke ------------------------------------------------------

    /**
     * Grants {@code targetUuid} access to the owner's home {@code homeName}. Enforces the enable
     * switch, home existence, no self/duplicate share, the per-home player cap and the target's
     * received-share cap. Completes on the main thread.
     */
    public CompletableFuture<ShareOutcome> grantShare(UUID ownerUuid, String homeName, UUID targetUuid) {
        PluginConfig.Sharing s = config.get().sharing();
        if (!s.enabled()) return CompletableFuture.completedFuture(ShareOutcome.fail("share-disabled"));

        Home home = repository.homes(ownerUuid).get(homeName);
        if (home == null) return CompletableFuture.completedFuture(ShareOutcome.fail("share-home-not-found"));
        if (targetUuid.equals(ownerUuid)) {
            return CompletableFuture.completedFuture(ShareOutcome.fail("share-cannot-invite-self"));
        }
        if (home.isSharedWith(targetUuid)) {
            return CompletableFuture.completedFuture(ShareOutcome.fail("share-already-shared"));
        }
        // A negative cap means unlimited; with a cap of 3 and three grantees the fourth grant is
        // refused. This early check only avoids a needless write to the target's index, because
        // the cap is checked again after the async step.
        if (s.maxPlayersPerHome() >= 0 && home.shareCount() >= s.maxPlayersPerHome()) {
            return CompletableFuture.completedFuture(ShareOutcome.fail("share-limit-players",
                    Map.of("limit", String.valueOf(s.maxPlayersPerHome()))));
        }

        ShareGrant grant = new ShareGrant(ownerUuid, homeName);
        CompletableFuture<ShareOutcome> result = new CompletableFuture<>();
        // Mark the target's index first (cap-checked) and only then record the outgoing entry;
        // if the owner's home was concurrently deleted, roll the index entry back so no orphan
        // index row is left behind.
        addToTarget(targetUuid, grant, s.maxSharedHomesPerPlayer()).whenComplete((added, error) -> MainThread.run(plugin, () -> {
            if (error != null) {
                logger.log(Level.SEVERE, "Failed to update received index for " + targetUuid, error);
                result.complete(ShareOutcome.fail("error-generic"));
                return;
            }
            // A false result here means only that the target's received-share cap refused the
            // grant; write failures arrive through error above.
            if (!Boolean.TRUE.equals(added)) {
                result.complete(ShareOutcome.fail("share-limit-homes",
                        Map.of("limit", String.valueOf(s.maxSharedHomesPerPlayer()))));
                return;
            }
            // Re-read the home: a concurrent delete/rename may have changed it while we were async.
            Home fresh = repository.homes(ownerUuid).get(homeName);
            if (fresh == null) {
                removeFromTarget(targetUuid, grant);
                result.complete(ShareOutcome.fail("share-home-not-found"));
                return;
            }
            // If a concurrent grant already added this target, the owner side is left as is, the
            // index row is kept because it belongs to that share, and the result is still OK.
            if (!fresh.isSharedWith(targetUuid)) {
                // Another share may have filled the home while we were async: re-check the cap.
                if (s.maxPlayersPerHome() >= 0 && fresh.shareCount() >= s.maxPlayersPerHome()) {
                    removeFromTarget(targetUuid, grant);
                    result.complete(ShareOutcome.fail("share-limit-players",
                            Map.of("limit", String.valueOf(s.maxPlayersPerHome()))));
                    return;
                }
                // The home returned by withShareAdded replaces the repository entry, and the owner
                // is flushed only when something changed.
                repository.put(ownerUuid, fresh.withShareAdded(targetUuid));
                persistence.flush(ownerUuid);
            }
            result.complete(ShareOutcome.OK);
        }));
        return result;
    }

    /** Revokes {@code targetUuid}'s access to the owner's home {@code homeName}. Main-thread. */
    public CompletableFuture<ShareOutcome> revokeShare(UUID ownerUuid, String homeName, UUID targetUuid) {
        Home home = repository.homes(ownerUuid).get(homeName);
        if (home == null) return CompletableFuture.completedFuture(ShareOutcome.fail("share-home-not-found"));
        if (!home.isSharedWith(targetUuid)) {
            return CompletableFuture.completedFuture(ShareOutcome.fail("share-not-shared"));
        }
        // The owner side is written first and OK is returned at once. The target's index write may
        // still be pending, and if it fails it is only logged, so incomingShares will later report
        // that row as stale.
        repository.put(ownerUuid, home.withShareRemoved(targetUuid));
        persistence.flush(ownerUuid);
        removeFromTarget(targetUuid, new ShareGrant(ownerUuid, homeName));
        return CompletableFuture.completedFuture(ShareOutcome.OK);
    }

    // --- access --------------------------------------------------------------

    /**
     * Re-checks access at teleport time: the accessor may open their OWN home; a foreign home only
     * if the owner still lists them and sharing is on.
     * Main-thread; an offline owner's data is read via {@code load}.
     */
    public CompletableFuture<ShareOutcome> resolveSharedHome(UUID accessorUuid, UUID ownerUuid, String homeName) {
        // The owner opening their own home skips both the sharing switch and any grant lookup.
        if (ownerUuid.equals(accessorUuid)) {
            Home own = repository.homes(accessorUuid).get(homeName);
            return CompletableFuture.completedFuture(own != null
                    ? ShareOutcome.ok(own)
                    : ShareOutcome.fail("home-not-found", Map.of("home", homeName)));
        }
        // While sharing is disabled, existing grants open nothing, but they are kept and work
        // again once sharing is re-enabled.
        if (!config.get().sharing().enabled()) {
            return CompletableFuture.completedFuture(ShareOutcome.fail("share-disabled"));
        }
        CompletableFuture<ShareOutcome> result = new CompletableFuture<>();
        withOwnerHome(ownerUuid, homeName, home -> {
            if (home == null || !home.isSharedWith(accessorUuid)) {
                result.complete(ShareOutcome.fail("share-access-denied"));
            } else {
                result.complete(ShareOutcome.ok(home));
            }
        });
        return result;
    }

    // --- views ---------------------------------------------------------------

    /** The owner's outgoing shares (homes they shared + who can see them), sorted. Main-thread, pure. */
    public List<OutgoingEntry> outgoingShares(UUID ownerUuid) {
        List<OutgoingEntry> out = new ArrayList<>();
        for (Home home : repository.homes(ownerUuid).values()) {
            if (home.sharedWith().isEmpty()) continue;
            List<String> names = new ArrayList<>(home.sharedWith().size());
            for (UUID u : home.sharedWith()) names.add(PlayerNames.of(u));
            names.sort(String.CASE_INSENSITIVE_ORDER);
            out.add(new OutgoingEntry(home.name(), names));
        }
        // Home names sort by natural, case-sensitive order, unlike the target names inside each
        // entry.
        out.sort(Comparator.comparing(OutgoingEntry::homeName));
        return out;
    }

    /**
     * Resolves the target's received index against each owner's CURRENT home data, so revoked or
     * deleted grants are reported as stale instead of valid. With no shares it returns immediately
     * without loading owner data. Main-thread.
     */
    public CompletableFuture<IncomingShares> incomingShares(UUID accessorUuid) {
        // The loop iterates this copy, in index order, while owner loads are pending.
        Set<ShareGrant> grants = new LinkedHashSet<>(repository.receivedShares(accessorUuid));
        if (grants.isEmpty()) return CompletableFuture.completedFuture(IncomingShares.empty());

        List<SharedEntry> valid = new ArrayList<>();
        List<ShareGrant> stale = new ArrayList<>();
        List<CompletableFuture<Void>> checks = new ArrayList<>(grants.size());
        for (ShareGrant g : grants) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            // withOwnerHome always calls back on the main thread, so the plain lists are only
            // touched from that thread.
            withOwnerHome(g.owner(), g.home(), home -> {
                if (home != null && home.isSharedWith(accessorUuid)) {
                    valid.add(new SharedEntry(g.owner(), PlayerNames.of(g.owner()), g.home()));
                } else {
                    stale.add(g);
                }
                // Every grant completes its future, including unreadable owner data (home null,
                // counted as stale), so allOf below always finishes.
                done.complete(null);
            });
            checks.add(done);
        }
        return CompletableFuture.allOf(checks.toArray(CompletableFuture[]::new)).thenApply(v -> {
            // Rows sort by owner name ignoring case, then by home name, e.g. ("alex","b") before
            // ("Bob","a"). Stale grants keep index order.
            valid.sort(Comparator.comparing(SharedEntry::ownerName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(SharedEntry::homeName));
            return new IncomingShares(List.copyOf(valid), List.copyOf(stale));
        });
    }

    /** Reconciles the cached incoming index by dropping the given stale grants, if the accessor is loaded. */
    public void pruneStale(UUID accessorUuid, Collection<ShareGrant> stale) {
        // An unloaded accessor is left untouched; the stale rows stay in storage and are reported
        // again on the next lookup.
        if (stale.isEmpty() || !repository.isLoaded(accessorUuid)) return;
        for (ShareGrant g : stale) repository.removeReceived(accessorUuid, g);
        persistence.flush(accessorUuid);
    }

    // --- lifecycle hooks (owner deletes/renames) -----------------------------

    /**
     * The owner deleted a home: remove the grant from every former grantee's index, whether the
     * grantee is loaded or not, so accessor views stay clean.
     */
    public void onHomeDeleted(UUID ownerUuid, String homeName, Set<UUID> formerTargets) {
        ShareGrant grant = new ShareGrant(ownerUuid, homeName);
        for (UUID target : formerTargets) removeFromTarget(target, grant);
    }

    /** The owner renamed a home: carry over each grantee's permission to see the renamed home. */
    public void onHomeRenamed(UUID ownerUuid, String oldName, String newName, Set<UUID> targets) {
        ShareGrant oldGrant = new ShareGrant(ownerUuid, oldName);
        ShareGrant newGrant = new ShareGrant(ownerUuid, newName);
        for (UUID target : targets) {
            // The old row is dropped first so that, for a loaded target at the cap, the renamed
            // row refills its place rather than adding a new one.
            removeFromTarget(target, oldGrant);
            // The renamed grant takes the old one's place, so the received-share cap must not refuse it.
            addToTarget(target, newGrant, -1).whenComplete((added, error) -> {
                if (error != null) logger.log(Level.SEVERE, "Failed to carry over received index for " + target, error);
            });
        }
    }

    // --- internals -----------------------------------------------------------

    /**
     * Reads the owner's home from live memory if loaded, else via a storage load, and hands the
     * result ({@code null} when absent or unreadable) to {@code consumer} on the main thread.
     */
    private void withOwnerHome(UUID ownerUuid, String homeName, Consumer<Home> consumer) {
        // A loaded owner is read synchronously, so the consumer runs before this method returns.
        if (repository.isLoaded(ownerUuid)) {
            consumer.accept(repository.homes(ownerUuid).get(homeName));
            return;
        }
        storage.load(ownerUuid).whenComplete((data, error) -> MainThread.run(plugin, () -> {
            if (error != null) {
                logger.log(Level.WARNING, "Could not read owner data " + ownerUuid + " for sharing", error);
                consumer.accept(null);
                return;
            }
            // Missing owner data or a missing home both reach the consumer as null.
            consumer.accept(data == null ? null : data.homes().get(homeName));
        }));
    }

    /**
     * Adds {@code grant} to the target's persistent index (capped at {@code maxSharedHomes},
     * idempotent): in memory plus flush when the target is loaded, else through the storage
     * mutate path. Completes with {@code true} when the grant is present afterwards,
     * {@code false} when it was refused by the cap.
     */
    private CompletableFuture<Boolean> addToTarget(UUID target, ShareGrant grant, int maxSharedHomes) {
        if (repository.isLoaded(target)) {
            // Loaded target: update the cached index in memory and flush it.
            Set<ShareGrant> current = repository.receivedShares(target);
            // A grant already present counts as success, with no write and no flush.
            if (current.contains(grant)) return CompletableFuture.completedFuture(true);
            // For example, a cap of 5 with 5 rows refuses a sixth; a negative cap never refuses.
            if (maxSharedHomes >= 0 && current.size() >= maxSharedHomes) return CompletableFuture.completedFuture(false);
            repository.addReceived(target, grant);
            persistence.flush(target);
            return CompletableFuture.completedFuture(true);
        }
        return storage.mutate(target, data -> {
            // Returning the data unchanged lets the result below tell "already present" apart from
            // "refused" by checking whether the grant is in it.
            if (data.receivedShares().contains(grant)) return data;            // already present: keep
            if (maxSharedHomes >= 0 && data.receivedShares().size() >= maxSharedHomes) return data; // target full
            return data.withReceivedAdded(grant);
        }).thenApply(written -> {
            // true means the grant was already there or has just been written; false only means
            // the cap refused it.
            boolean present = written.receivedShares().contains(grant);
            if (present) {
                // The target may have been loaded while the write ran: mirror the grant into the
                // cache only if they are loaded by the time this runs on the main thread.
                MainThread.run(plugin, () -> {
                    if (repository.isLoaded(target)) repository.addReceived(target, grant);
                });
            }
            return present;
        });
    }

    /** Removes {@code grant} from the target's persistent index, in memory (+flush) when loaded, else via storage mutate. */
    private void removeFromTarget(UUID target, ShareGrant grant) {
        if (repository.isLoaded(target)) {
            repository.removeReceived(target, grant);
            persistence.flush(target);
            return;
        }
        // A failed write is only logged, and callers never learn of it.
        storage.mutate(target, data -> data.withReceivedRemoved(grant))
                .whenComplete((written, error) -> {
                    if (error != null) {
                        logger.log(Level.SEVERE, "Failed to clean received index for " + target, error);
                        return;
                    }
                    // The target may have logged in while we were writing: reconcile their in-memory
                    // view, re-checking they are still loaded at execution time.
                    MainThread.run(plugin, () -> {
                        if (repository.isLoaded(target)) repository.removeReceived(target, grant);
                    });
                });
    }
}
