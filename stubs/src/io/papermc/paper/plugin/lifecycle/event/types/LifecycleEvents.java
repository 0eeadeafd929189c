// Stand-in for the Paper API (not the real one): the lifecycle event kinds.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;

/** The lifecycle events a plug-in can handle. */
public final class LifecycleEvents {

    /** Fired while the server looks for data packs; plug-ins may add their own. */
    public static final LifecycleEventType<BootstrapContext, RegistrarEvent<DatapackRegistrar>> DATAPACK_DISCOVERY =
            new LifecycleEventType<>("datapack_discovery");

    private LifecycleEvents() {
    }
}
