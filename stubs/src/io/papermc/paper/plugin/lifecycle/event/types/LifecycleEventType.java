// Stand-in for the Paper API (not the real one): a kind of lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/** A kind of lifecycle event {@code E} that owners {@code O} can handle. */
public final class LifecycleEventType<O, E extends LifecycleEvent> {

    private final String name;

    LifecycleEventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
