// Stand-in for the Paper API (not the real one): what a bootstrapper is given.
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.nio.file.Path;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

/** The plug-in's folder, logger and lifecycle events during bootstrap. */
public interface BootstrapContext {

    /** The plug-in's data folder, {@code plugins/<name>}. */
    Path getDataDirectory();

    /** A logger named after the plug-in. */
    ComponentLogger getLogger();

    LifecycleEventManager<BootstrapContext> getLifecycleManager();
}
