// Stand-in for Forge's EventBus: the IEventBus that MinecraftForge.EVENT_BUS and the mod bus use.
package net.minecraftforge.eventbus;

import com.mojang.logging.LogUtils;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.slf4j.Logger;

public class EventBus implements IEventBus {
    /** type == null: a Consumer whose event type is learned on first calls (see accepts). */
    private record Listener(Class<?> type, Consumer<Event> call, Map<Class<?>, Boolean> accepts) {}

    private static final Logger LOGGER = LogUtils.getLogger();
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        // As in Forge: only public methods count (static ones for a class, instance ones for an object).
        List<Method> found = new ArrayList<>();
        for (Method m : type.getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                found.add(m);
            }
        }
        if (found.isEmpty()) {
            // Forge 47's bus accepts this silently (NeoForge's later throws): say so and go on.
            LOGGER.warn("{} has no public {}@SubscribeEvent methods; nothing registered on {}",
                    type.getName(), statics ? "static " : "", name);
        }
        for (Method m : found) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], event -> invoke(m, receiver, event), null));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Event>) listener, new ConcurrentHashMap<>()));
    }

    @Override
    public boolean post(Event event) {
        Class<?> eventType = event.getClass();
        // Listeners run in the order added; the priority on @SubscribeEvent is ignored, unlike
        // Forge, which sorts by priority.
        for (Listener l : listeners) {
            // Once cancelled, no further listener runs, even one marked receiveCanceled, which
            // Forge still calls.
            if (event.isCanceled()) break;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.call.accept(event);
                continue;
            }
            Boolean accepts = l.accepts.get(eventType);
            if (Boolean.FALSE.equals(accepts)) continue;
            try {
                l.call.accept(event);
                l.accepts.put(eventType, true);
            } catch (ClassCastException e) {
                if (accepts == null && castFailedInLambda(e)) {
                    l.accepts.put(eventType, false); // the method reference takes another event type
                } else {
                    throw e;
                }
            }
        }
        return event.isCanceled();
    }

    // The cast into the listener's parameter type happens in the lambda's own (hidden) frame, before any mod code runs.
    private static boolean castFailedInLambda(ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) return true;
        String top = trace[0].getClassName();
        return top.contains("$$Lambda") || top.equals(EventBus.class.getName());
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }
}
