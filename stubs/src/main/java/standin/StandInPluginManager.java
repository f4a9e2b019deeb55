/* Stand-in for the Paper server: plain code of its own behind the API types ProjectS calls. */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Delivers events to the @EventHandler methods registered for the event's class or a superclass. */
public final class StandInPluginManager implements PluginManager {
    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            registrations.add(new Registration(listener, method, handler));
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Registration> matching = new ArrayList<>();
        for (Registration registration : registrations) {
            if (registration.method.getParameterTypes()[0].isInstance(event)) {
                matching.add(registration);
            }
        }
        matching.sort(Comparator.comparing(registration -> registration.handler.priority()));
        for (Registration registration : matching) {
            if (registration.handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                registration.method.invoke(registration.listener, event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + registration.listener.getClass().getSimpleName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The number of handler methods registered, for the host's checks. */
    public int getHandlerCount() {
        return registrations.size();
    }

    /** Drops every registration, as a server does when it disables the plugin. */
    void clear() {
        registrations.clear();
    }

    private record Registration(Listener listener, Method method, EventHandler handler) {
    }
}
