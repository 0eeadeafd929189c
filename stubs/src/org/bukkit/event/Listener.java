// Stand-in for the Paper API (not the real one): marks event listeners.
package org.bukkit.event;

/** A class holding {@link EventHandler} methods. */
public interface Listener {
}
