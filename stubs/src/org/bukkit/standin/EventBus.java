// Stand-in for the Paper API (not the real one): the stand-in server's event dispatch.
package org.bukkit.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Calls registered listener methods, by priority and then in registration order, for each fired event. */
final class EventBus implements PluginManager {

    private static final Logger LOG = Logger.getLogger("Server");

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Objects.requireNonNull(listener, "listener");
        Objects.requireNonNull(plugin, "plugin");
        // Only public methods are found, unlike Bukkit, which also takes non-public ones declared
        // on the listener's class and logs handlers with a wrong signature.
        Arrays.stream(listener.getClass().getMethods())
                .filter(method -> method.isAnnotationPresent(EventHandler.class)
                        && !Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1
                        && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                .sorted(Comparator.comparing(Method::getName))
                .forEach(method -> {
                    method.setAccessible(true);
                    registrations.add(new Registration(plugin, listener, method));
                });
        registrations.sort(Comparator.comparing(registration -> registration.handler().priority()));
    }

    /** Passes {@code event} to every matching handler of an enabled plug-in; failures are logged. */
    void fire(Event event) {
        for (Registration registration : registrations) {
            Method method = registration.method();
            if (!method.getParameterTypes()[0].isInstance(event) || !registration.plugin().isEnabled()
                    || registration.handler().ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                method.invoke(registration.listener(), event);
            } catch (InvocationTargetException e) {
                failed(registration, event, e.getCause());
            } catch (IllegalAccessException e) {
                failed(registration, event, e);
            }
        }
    }

    /** Forgets every handler of {@code plugin}. */
    void unregister(Plugin plugin) {
        registrations.removeIf(registration -> registration.plugin() == plugin);
    }

    private static void failed(Registration registration, Event event, Throwable cause) {
        LOG.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                + registration.plugin().getName(), cause);
    }

    /** One handler method of a listener. */
    private record Registration(Plugin plugin, Listener listener, Method method) {

        EventHandler handler() {
            return method.getAnnotation(EventHandler.class);
        }
    }
}
