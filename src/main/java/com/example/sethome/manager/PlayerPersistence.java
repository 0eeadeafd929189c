/*
 * Hands a snapshot of one player's repository data to storage and logs a failed save at SEVERE
 * level.
 */
package com.example.sethome.manager;

import com.example.sethome.repository.HomeRepository;
import com.example.sethome.storage.HomeStorage;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Saves a snapshot of a player's data through the storage, logging any failure. */
public final class PlayerPersistence {

    private final HomeStorage storage;
    private final HomeRepository repository;
    private final Logger logger;

    public PlayerPersistence(HomeStorage storage, HomeRepository repository, Logger logger) {
        this.storage = storage;
        this.repository = repository;
        this.logger = logger;
    }

    public void flush(UUID owner) {
        // The snapshot is taken now, but the save completes later; flush returns without waiting,
        // and errors reach only the log, never the caller.
        storage.save(owner, repository.snapshot(owner)).whenComplete((ignored, error) -> {
            if (error != null) {
                logger.log(Level.SEVERE, "Failed to persist data for " + owner, error);
            }
        });
    }
}
