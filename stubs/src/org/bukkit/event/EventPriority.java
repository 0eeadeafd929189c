// Stand-in for the Paper API (not the real one): the order handlers are called in.
package org.bukkit.event;

/** Handlers run from {@code LOWEST} to {@code MONITOR}; {@code MONITOR} only observes the outcome. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
