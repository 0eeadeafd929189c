/*
 * Watches player events and asks the shared TeleportManager to cancel that player's pending
 * warmup, passing a message key that names the reason. The move and damage cancels are each gated
 * by a config switch. That switch is read through the supplier on every event, so the listener
 * uses whatever config the supplier hands out at that moment rather than one copy taken at
 * registration.
 */
package com.example.sethome.listener;

import com.example.sethome.config.PluginConfig;
import com.example.sethome.manager.TeleportManager;
import com.example.sethome.model.PendingTeleport;

import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/** Cancels a warmup teleport when the player moves, is teleported, takes damage, dies or quits. */
public final class TeleportGuardListener implements Listener {

    private final TeleportManager teleports;
    private final Supplier<PluginConfig> config;

    public TeleportGuardListener(TeleportManager teleports, Supplier<PluginConfig> config) {
        this.teleports = teleports;
        this.config = config;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        PendingTeleport pending = teleports.pendingFor(event.getPlayer().getUniqueId());
        // The pending check comes first, so players without a warmup cost no config lookup.
        // Whether a move counts is left to the pending teleport's own check against the
        // destination.
        if (pending != null && config.get().cancelOnMove() && pending.hasMovedFrom(event.getTo())) {
            teleports.cancel(pending.playerId(), "teleport-cancelled-move");
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        // No priority or ignoreCancelled is set, so this handler also runs for teleports that
        // another handler has cancelled.
        teleports.cancel(event.getPlayer().getUniqueId(), "teleport-cancelled-external");
    }

    /**
     * Runs last and skips cancelled damage, so a hit blocked elsewhere leaves the warmup running.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && config.get().cancelOnDamage()) {
            teleports.cancel(player.getUniqueId(), "teleport-cancelled-damage");
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        teleports.cancel(event.getEntity().getUniqueId(), "teleport-cancelled-death");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Unlike the other cancels, a quit passes null in place of a message key.
        teleports.cancel(event.getPlayer().getUniqueId(), null);
    }
}
