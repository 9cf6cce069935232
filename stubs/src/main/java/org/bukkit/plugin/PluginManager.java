// A stand-in for the Bukkit API, written from this project's callers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Registration(JavaPlugin plugin, Listener listener, Method method, EventHandler handler) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    /** Registers every public method of the listener that is marked @EventHandler and takes one event. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                registrations.add(new Registration(plugin, listener, method, handler));
            }
        }
    }

    /** Drops the listeners of a plug-in that is disabled. */
    public void unregisterEvents(JavaPlugin plugin) {
        registrations.removeIf(registration -> registration.plugin() == plugin);
    }

    /**
     * Runs each handler that takes this event, LOWEST priority first, skipping those that ignore
     * cancelled events once it is cancelled. A handler's exception is reported and the rest run.
     */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Registration registration : new ArrayList<>(registrations)) {
                EventHandler handler = registration.handler();
                if (handler.priority() != priority
                        || !registration.method().getParameterTypes()[0].isInstance(event)
                        || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                    continue;
                }
                try {
                    registration.method().invoke(registration.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    registration.plugin().getLogger().log(Level.SEVERE,
                            "Could not pass " + event.getClass().getSimpleName() + " to " + registration.method().getName(), cause);
                }
            }
        }
    }
}
