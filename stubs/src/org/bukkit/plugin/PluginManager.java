// Stand-in for the Paper API (not the real one): event registration.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Registers the event handlers of plug-ins. */
public interface PluginManager {

    /**
     * Registers every public {@code @EventHandler} method of {@code listener}
     * that takes one event; it is called for every fired event of that type.
     */
    void registerEvents(Listener listener, Plugin plugin);
}
