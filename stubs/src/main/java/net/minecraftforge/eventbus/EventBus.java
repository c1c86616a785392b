// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A plain event bus: listeners run by priority (HIGHEST first), in registration order within one priority.
 * A listener gets every event that is an instance of its event type. Once an event is cancelled, later
 * listeners run only if they receive cancelled events. Exceptions from listeners propagate to the poster.
 */
public class EventBus implements IEventBus {
    private final Object lock = new Object();
    /**
     * Listeners can only be added, since this bus has no unregister, which Forge's bus offers.
     */
    private volatile Listener[] listeners = new Listener[0];
    private long sequence;

    @Override
    public void register(Object target) {
        List<Method> methods = new ArrayList<>();
        if (target instanceof Class<?> clazz) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (!Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("Expected @SubscribeEvent method " + method + " to be static because register() was called with a class type.");
                }
                methods.add(method);
            }
        } else {
            Set<String> seen = new HashSet<>();
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
                    if (Modifier.isStatic(method.getModifiers())) {
                        throw new IllegalArgumentException("Expected @SubscribeEvent method " + method + " to NOT be static because register() was called with an instance type.");
                    }
                    if (seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) methods.add(method);
                }
            }
        }
        for (Method method : methods) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but requires one argument that is an Event subtype.");
            }
            method.setAccessible(true);
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            Object instance = target instanceof Class<?> ? null : target;
            add(new Listener(params[0], annotation.priority(), annotation.receiveCanceled(), event -> {
                try {
                    method.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException runtime) throw runtime;
                    if (cause instanceof Error error) throw error;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }, target));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // A lambda or method reference leaves the type null and is sorted out per event class on
        // its first delivery, while Forge resolves the type up front and throws
        // IllegalStateException when it cannot.
        add(new Listener(resolveType(consumer), priority, false, (Consumer<Event>) consumer, consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(eventType, priority, receiveCancelled, (Consumer<Event>) consumer, consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : this.listeners) {
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            listener.invoke(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    private void add(Listener listener) {
        synchronized (this.lock) {
            listener.order = this.sequence++;
            Listener[] next = Arrays.copyOf(this.listeners, this.listeners.length + 1);
            next[next.length - 1] = listener;
            Arrays.sort(next, Comparator.comparing((Listener l) -> l.priority).thenComparingLong(l -> l.order));
            this.listeners = next;
        }
    }

    /**
     * The event type of a Consumer class that names it (Consumer&lt;X&gt;); null for lambdas and method
     * references, whose type is then learnt per event class on first use (see Listener.invoke).
     */
    private static Class<?> resolveType(Consumer<?> consumer) {
        for (Class<?> c = consumer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == Consumer.class
                        && parameterized.getActualTypeArguments()[0] instanceof Class<?> eventType) {
                    return eventType;
                }
            }
        }
        return null;
    }

    private static final class Listener {
        private final Class<?> type;
        private final EventPriority priority;
        private final boolean receiveCanceled;
        private final Consumer<Event> target;
        private final Object owner;
        private final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();
        private final Set<Class<?>> accepted = ConcurrentHashMap.newKeySet();
        private long order;

        private Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> target, Object owner) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.target = target;
            this.owner = owner;
        }

        private void invoke(Event event) {
            if (this.type != null) {
                if (this.type.isInstance(event)) this.target.accept(event);
                return;
            }
            Class<?> eventClass = event.getClass();
            if (this.rejected.contains(eventClass)) return;
            if (this.accepted.contains(eventClass)) {
                this.target.accept(event);
                return;
            }
            try {
                this.target.accept(event);
                this.accepted.add(eventClass);
            } catch (ClassCastException e) {
                // A lambda or method reference casts its argument to its event type before its body runs:
                // a failed cast in that first frame means the listener does not take this event class.
                StackTraceElement[] trace = e.getStackTrace();
                String top = trace.length == 0 ? "" : trace[0].getClassName();
                if (top.equals(Listener.class.getName()) || top.equals(this.owner.getClass().getName())) {
                    this.rejected.add(eventClass);
                } else {
                    throw e;
                }
            }
        }
    }
}
