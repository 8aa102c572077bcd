package com.valsalor.sgcraft.api.event;

/**
 * Bus on which events are dispatched to registered listeners.
 *
 * @see Event
 */
public interface EventBus {
    /**
     * Subscribe to events of the given class.
     *
     * @param event the event class
     * @param priority the relative order of this listener among the others
     * @param ignoreCanceled whether canceled events are ignored
     * @param listener the listener to receive the events
     * @return the registration handle, {@link Registration#unregister()} drops the listener
     * @param <EVENT> the class of the handled event
     */
    <EVENT extends Event> Registration register(Class<EVENT> event, EventPriority priority, boolean ignoreCanceled, EventListener<? super EVENT> listener);

    /**
     * {@code register(eventClass, NORMAL, false, listener)}.
     *
     * @param <EVENT>    the class of the handled event
     * @param eventClass the event class
     * @param listener   the listener to receive the events
     * @return the subscription handle, {@link Registration#unregister()} drops the listener
     */
    default <EVENT extends Event> Registration register(Class<EVENT> eventClass, EventListener<? super EVENT> listener) {
        // Short form with NORMAL priority, and canceled events are still delivered (ignoreCanceled
        // is false). Use the full overload to run earlier or later, or to skip events that an
        // earlier listener canceled.
        return register(eventClass, EventPriority.NORMAL, false, listener);
    }

    /**
     * Handle represented by the registration of an {@link EventListener} to an {@link EventBus}.
     */
    interface Registration {

        /**
         * Unregisters the listener.
         */
        void unregister();
    }
}
