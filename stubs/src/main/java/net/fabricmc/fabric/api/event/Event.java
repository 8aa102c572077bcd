// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: only the members the mod calls.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

/**
 * A hook listeners register on. The game calls {@link #invoker()}, which calls every listener in
 * the order they registered.
 */
public final class Event<T> {

    private final Function<T[], T> invokerFactory;
    private T[] listeners;
    /** Rebuilt on each registration; read by the game from any thread. */
    private volatile T invoker;

    @SuppressWarnings("unchecked")
    Event(final Class<? super T> type, final Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.listeners = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(this.listeners);
    }

    /** The listener that stands for all registered listeners together. */
    public T invoker() {
        return this.invoker;
    }

    public synchronized void register(final T listener) {
        // A fresh array each time, so an invoker already handed out keeps its own listeners.
        this.listeners = Arrays.copyOf(this.listeners, this.listeners.length + 1);
        // A null listener is accepted here, unlike Fabric API, which throws on registering one.
        this.listeners[this.listeners.length - 1] = listener;
        this.invoker = this.invokerFactory.apply(this.listeners);
    }
}
