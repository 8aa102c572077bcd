// Stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory: only the members the events call.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Makes events. */
public final class EventFactory {

    private EventFactory() {
    }

    /** An event whose invoker is built by {@code invokerFactory} from the array of registered listeners. */
    public static <T> Event<T> createArrayBacked(final Class<? super T> type, final Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
