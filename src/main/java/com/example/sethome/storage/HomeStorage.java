/*
 * Asynchronous persistence of PlayerHomeData per player UUID; every operation except shutdown
 * returns a CompletableFuture, and mutate takes a function from the current data to new data.
 */
package com.example.sethome.storage;

import com.example.sethome.model.PlayerHomeData;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

public interface HomeStorage {

    CompletableFuture<PlayerHomeData> load(UUID playerId);

    CompletableFuture<Void> save(UUID playerId, PlayerHomeData data);

    CompletableFuture<PlayerHomeData> mutate(UUID playerId, UnaryOperator<PlayerHomeData> change);

    CompletableFuture<Void> deletePlayer(UUID playerId);

    void shutdown();
}
