// Stand-in for the Paper API (not the real one): the stand-in server's bootstrap context.
package org.bukkit.standin;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

/** What a plug-in's bootstrapper gets, and the lifecycle handlers it registers. */
final class Bootstrap implements BootstrapContext, LifecycleEventManager<BootstrapContext> {

    private static final Logger LOG = Logger.getLogger("Server");

    private final Path dataDirectory;
    private final ComponentLogger logger;
    private final List<Registration<?>> registrations = new CopyOnWriteArrayList<>();

    Bootstrap(Path dataDirectory, String pluginName) {
        this.dataDirectory = dataDirectory;
        this.logger = ComponentLogger.logger(pluginName);
    }

    @Override
    public Path getDataDirectory() {
        return dataDirectory;
    }

    @Override
    public ComponentLogger getLogger() {
        return logger;
    }

    @Override
    public LifecycleEventManager<BootstrapContext> getLifecycleManager() {
        return this;
    }

    @Override
    public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<BootstrapContext, E> eventType,
            LifecycleEventHandler<? super E> handler) {
        registrations.add(new Registration<>(Objects.requireNonNull(eventType, "eventType"),
                Objects.requireNonNull(handler, "handler")));
    }

    /** Runs every handler registered for {@code type}; failures are logged. */
    <E extends LifecycleEvent> void fire(LifecycleEventType<BootstrapContext, E> type, E event) {
        for (Registration<?> registration : registrations) {
            if (registration.type() != type) {
                continue;
            }
            @SuppressWarnings("unchecked")
            LifecycleEventHandler<? super E> handler = (LifecycleEventHandler<? super E>) registration.handler();
            try {
                handler.run(event);
            } catch (RuntimeException | LinkageError e) {
                LOG.log(Level.SEVERE, "Could not run a " + type + " handler", e);
            }
        }
    }

    /** One registered handler. */
    private record Registration<E extends LifecycleEvent>(LifecycleEventType<BootstrapContext, E> type,
            LifecycleEventHandler<? super E> handler) {
    }
}
