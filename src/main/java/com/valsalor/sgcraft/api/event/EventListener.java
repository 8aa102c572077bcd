package com.valsalor.sgcraft.api.event;

/**
 * Listener for events.
 *
 * @param <E> Event type
 */
@FunctionalInterface
public interface EventListener<E extends Event> {

    /**
     * Called when a matching {@link Event} is posted to the {@link EventBus}.
     *
     * @param event Event to handle
     */
    void handle(E event);
}
