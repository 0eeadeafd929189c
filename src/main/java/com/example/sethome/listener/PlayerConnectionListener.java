/*
 * Loads a player's home data when they join and saves and drops it when they quit. loadPlayer
 * marks the load as begun in the repository, reads from storage off the main thread, and then
 * settles the repository on the main thread. The load is finished with the data, marked failed, or
 * aborted if the player has already left. On quit, only dirty data is saved, asynchronously, and
 * the player is unloaded at once without waiting for the save.
 */
package com.example.sethome.listener;

import com.example.sethome.repository.HomeRepository;
import com.example.sethome.storage.HomeStorage;
import com.example.sethome.util.MainThread;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/** Loads a player's homes on join and saves and unloads them on quit. */
public final class PlayerConnectionListener implements Listener {

    private final Plugin plugin;
    private final HomeStorage storage;
    private final HomeRepository repository;
    private final Logger logger;

    public PlayerConnectionListener(Plugin plugin, HomeStorage storage, HomeRepository repository, Logger logger) {
        this.plugin = plugin;
        this.storage = storage;
        this.repository = repository;
        this.logger = logger;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        loadPlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Unchanged data is not written. The snapshot is read before unload runs on the last line.
        if (repository.isDirty(id)) {
            // A failed save is only logged; unload still happens.
            storage.save(id, repository.snapshot(id)).whenComplete((ignored, error) -> {
                if (error != null) {
                    logger.log(Level.SEVERE, "Failed to save data for " + id, error);
                }
            });
        }
        repository.unload(id);
    }

    /** Loads the player's data unless a load is running or done; completes on the main thread. */
    public void loadPlayer(UUID id) {
        // A false result, meaning a load is already running or done, makes a repeated join or call
        // do nothing.
        if (!repository.beginLoad(id)) {
            return;
        }
        // whenComplete runs on the storage thread, so MainThread moves the repository update onto
        // the main thread. If the plug-in is disabled by then, nothing runs.
        storage.load(id).whenComplete((data, error) -> MainThread.run(plugin, () -> {
            // A player who left during the load gets abortLoad rather than their data, whether or
            // not the read succeeded.
            if (Bukkit.getPlayer(id) == null) {
                repository.abortLoad(id);
            } else if (error != null) {
                logger.log(Level.SEVERE, "Failed to load data for " + id, error);
                repository.failLoad(id);
            } else {
                repository.finishLoad(id, data);
            }
        }));
    }
}
