package com.valsalor.sgcraft.mod.event;

import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.event.Event;
import com.valsalor.sgcraft.api.event.EventBus;
import com.valsalor.sgcraft.api.event.EventListener;
import com.valsalor.sgcraft.api.event.EventPriority;
import com.valsalor.sgcraft.mod.SGCraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SGCraft's event bus.
 *
 * <p>Delivery is synchronous. Listeners run in ascending {@link EventPriority} (ties broken by
 * registration order).
 */
public final class SGEventBus implements EventBus {

    /**
     * The instance is created eagerly when the class loads; get() always returns this same bus.
     */
    private static final SGEventBus INSTANCE = new SGEventBus();

    /** Registered listeners, in registration order. */
    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    /** Per-event-class cache of the matching listeners, already in delivery order. */
    private final Map<Class<?>, List<Listener<?>>> byClass = new ConcurrentHashMap<>();

    private final AtomicLong order = new AtomicLong();

    private SGEventBus() {
    }

    /** The shared instance. */
    public static SGEventBus get() {
        return INSTANCE;
    }

    @Override
    public <E extends Event> EventBus.Registration register(
            final Class<E> type,
            final EventPriority priority,
            final boolean ignoreCanceled,
            final EventListener<? super E> listener
    ) {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(priority, "priority");
        Objects.requireNonNull(listener, "listener");

        // The counter gives each listener a unique, increasing number, which is the tie-breaker
        // between equal priorities.
        final Listener<E> registered = new Listener<>(type, priority, ignoreCanceled, listener, this.order.getAndIncrement());
        this.listeners.add(registered);
        // The whole cache is dropped rather than patched, so every cached list stays sorted. The
        // next post of each class rebuilds its own list.
        this.byClass.clear();
        return () -> {
            // The cache is cleared only if the listener was still present, so removing the same
            // registration twice does nothing.
            if (this.listeners.remove(registered)) {
                this.byClass.clear();
            }
        };
    }

    /**
     * Posts an event to every listener of a compatible type.
     *
     * <p>Listeners run synchronously, in priority then registration order, on the calling thread.
     * The dispatch list is cached per event class. Exceptions escaping a listener are caught and
     * logged.
     */
    public <E extends Event> E post(final E event) {
        // The cache key is the event's runtime class. A subclass event gets its own list, built
        // from every listener whose declared type is that class or one of its supertypes. Lists
        // are rebuilt lazily after a register or unregister clears the cache.
        final List<Listener<?>> matching = this.byClass.computeIfAbsent(event.getClass(), this::matching);
        for (final Listener<?> listener : matching) {
            // This is checked again before each listener, so a cancel set by an earlier listener
            // is seen by later ones within the same post.
            if (listener.ignoreCanceled && event instanceof final Cancelable cancelable && cancelable.isCanceled()) {
                continue; // already vetoed - this listener opted out
            }
            try {
                call(listener, event);
            } catch (final RuntimeException | LinkageError e) {
                SGCraft.LOG.error("An event listener for {} threw an exception", event.getClass().getSimpleName(), e);
            }
        }
        return event;
    }

    /**
     * Posts a {@link Cancelable} event, returning whether nothing vetoed it.
     */
    public <E extends Event & Cancelable> boolean allows(final E event) {
        // This is true when no listener left the event canceled, including when no listener
        // matched at all.
        return !post(event).isCanceled();
    }

    /** Delivers an event to a listener whose declared type it matches - checked when matching. */
    @SuppressWarnings("unchecked")
    private static <E extends Event> void call(final Listener<?> listener, final Event event) {
        ((EventListener<? super E>) listener.listener).handle((E) event);
    }

    /** Collects and orders the listeners a class should receive. */
    private List<Listener<?>> matching(final Class<?> eventClass) {
        final List<Listener<?>> matching = new ArrayList<>();
        for (final Listener<?> listener : this.listeners) {
            if (listener.type.isAssignableFrom(eventClass)) {
                matching.add(listener);
            }
        }
        matching.sort(Comparator.<Listener<?>, EventPriority>comparing(listener -> listener.priority)
                .thenComparingLong(listener -> listener.order)); // priority, then registration order
        // The immutable copy lets posts keep iterating a cached list while registrations change
        // the live one.
        return List.copyOf(matching);
    }

    /** A registered listener and everything needed to deliver and order it. */
    private record Listener<E extends Event>(
            Class<E> type,
            EventPriority priority,
            boolean ignoreCanceled,
            EventListener<? super E> listener,
            long order
    ) {
    }
}
