// Stand-in for the Paper API (not the real one): lifecycle handler registration.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

/** Registers handlers for lifecycle events, for the owner {@code O}. */
public interface LifecycleEventManager<O> {

    /** Calls {@code handler} each time an event of {@code eventType} fires. */
    <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<O, E> eventType,
            LifecycleEventHandler<? super E> handler);
}
