// Stand-in for Forge 47's event bus: register(Class) takes the class's static @SubscribeEvent methods;
// post(Event) calls each whose parameter the event is, and tells whether the event was cancelled.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private final List<Method> handlers = new ArrayList<>();

    public void register(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.isAnnotationPresent(SubscribeEvent.class)) {
                handlers.add(method);
            }
        }
    }

    public boolean post(Event event) {
        // Unlike Forge, later handlers still run after cancellation; no priority order.
        for (Method handler : handlers) {
            if (handler.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.invoke(null, event);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Handler " + handler + " failed", exception);
                }
            }
        }
        return event.isCanceled();
    }
}
