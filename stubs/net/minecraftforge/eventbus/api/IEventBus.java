// Stand-in for Forge's IEventBus: listeners by event type, @SubscribeEvent scanning, posting with cancellation.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Object: its non-static @SubscribeEvent methods; Class: its static ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Returns true when the event was canceled. */
    boolean post(Event event);
}
