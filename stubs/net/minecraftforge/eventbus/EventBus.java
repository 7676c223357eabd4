// Stand-in for Forge 47 EventBus: net.minecraftforge.eventbus.EventBus (the bus itself).
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private static final class L {
        final Object owner; final Class<?> type; final EventPriority prio; final boolean rc; final Consumer<Object> fn;
        final Map<Class<?>, Boolean> probed = new HashMap<>();
        @SuppressWarnings("unchecked")
        L(Object owner, Class<?> type, EventPriority prio, boolean rc, Consumer<?> fn) {
            this.owner = owner; this.type = type; this.prio = prio; this.rc = rc; this.fn = (Consumer<Object>) fn;
        }
    }

    private final List<L> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class;
        Class<?> c = isClass ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] p = m.getParameterTypes();
            if (p.length != 1 || !Event.class.isAssignableFrom(p[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            m.setAccessible(true);
            Object inst = isClass ? null : target;
            add(target, p[0], s.priority(), s.receiveCanceled(), e -> {
                try {
                    m.invoke(inst, e);
                } catch (InvocationTargetException x) {
                    throw rethrow(x.getCause());
                } catch (IllegalAccessException x) {
                    throw new IllegalStateException(x);
                }
            });
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error e) throw e;
        return new RuntimeException(t);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, consumer); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        add(consumer, eventTypeOf(consumer), priority, receiveCancelled, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(consumer, eventType, priority, receiveCancelled, consumer);
    }

    // The event type from the consumer's class when it carries one; null for lambdas (then found by trying each event class once).
    private static Class<?> eventTypeOf(Consumer<?> c) {
        for (Type t : c.getClass().getGenericInterfaces())
            if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class && p.getActualTypeArguments()[0] instanceof Class<?> k) return k;
        for (Method m : c.getClass().getDeclaredMethods())
            if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                return m.getParameterTypes()[0];
        return null;
    }

    private synchronized void add(Object owner, Class<?> type, EventPriority prio, boolean rc, Consumer<?> fn) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).prio.ordinal() <= prio.ordinal()) i++;
        listeners.add(i, new L(owner, type, prio, rc, fn));
    }

    @Override
    public synchronized void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
    }

    @Override
    public boolean post(Event event) {
        L[] snapshot;
        synchronized (this) { snapshot = listeners.toArray(new L[0]); }
        for (L l : snapshot) {
            if (event.isCanceled() && !l.rc) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.fn.accept(event);
            } else {
                // A listener with no known event type is run on the first event of each class to
                // learn whether it takes that class, and the answer is cached per class; Forge
                // instead resolves the type when the listener is added and throws if it cannot.
                Boolean ok = l.probed.get(event.getClass());
                if (ok == null) l.probed.put(event.getClass(), call(l, event));
                else if (ok) l.fn.accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    // Runs a lambda listener of unknown type; a ClassCastException raised by the lambda's own cast (its frame is hidden, so
    // the top frame is this method) means the listener takes another event type.
    private static boolean call(L l, Event event) {
        try {
            l.fn.accept(event);
            return true;
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            if (st.length > 0 && (st[0].getClassName().equals(EventBus.class.getName()) || st[0].getClassName().contains("$$Lambda"))) return false;
            throw e;
        }
    }
}
