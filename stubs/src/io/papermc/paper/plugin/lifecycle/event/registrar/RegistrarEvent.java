// Stand-in for the Paper API (not the real one): a lifecycle event with a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;

/** A lifecycle event that hands out a registrar {@code R}. */
public interface RegistrarEvent<R> extends LifecycleEvent {

    R registrar();
}
