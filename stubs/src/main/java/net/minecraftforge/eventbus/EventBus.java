// Stand-in for Forge's EventBus (1.20.1): dispatch by the listener's event type, which TypeTools reads from the lambda or method reference.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, Class<?> type, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Could not resolve the event type of listener " + consumer);
        }
        listeners.add(new Listener(priority, type, (Consumer<Event>) consumer));
        // Stable sort: by priority, then in the order added.
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            // Once the event is canceled, no later listener runs here; Forge goes on to listeners
            // registered with receiveCanceled set to true.
            if (event.isCanceled()) {
                break;
            }
            if (l.type().isInstance(event)) {
                l.consumer().accept(event);
            }
        }
        return event.isCanceled();
    }

    /** Host side: the event type of each listener, in call order. */
    public synchronized List<Class<?>> listenerTypes() {
        return listeners.stream().<Class<?>>map(Listener::type).toList();
    }
}
