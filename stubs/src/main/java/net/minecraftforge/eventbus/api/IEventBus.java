// Stand-in for Forge's IEventBus (1.20.1): only the members the mod and its host call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the events of its parameter's type, at NORMAL priority. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    /** Delivers the event to every listener of its type or a supertype; true if it ended canceled. */
    boolean post(Event event);
}
