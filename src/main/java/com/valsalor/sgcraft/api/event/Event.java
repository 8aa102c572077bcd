package com.valsalor.sgcraft.api.event;

import com.valsalor.sgcraft.api.Cause;

/**
 * The root of the event hierarchy, dispatched on an {@link EventBus}.
 */
public interface Event {

    /**
     * The {@link Cause} of this event: why it was posted.
     *
     * @return the cause of this event
     */
    Cause cause();
}
