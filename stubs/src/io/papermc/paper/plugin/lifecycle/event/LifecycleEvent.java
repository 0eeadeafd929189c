// Stand-in for the Paper API (not the real one): marks lifecycle events.
package io.papermc.paper.plugin.lifecycle.event;

/** An event of the server's start-up lifecycle. */
public interface LifecycleEvent {
}
