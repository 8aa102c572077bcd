package com.valsalor.sgcraft.api.event;

/**
 * The priority of an {@link EventListener} within an {@link EventBus}.
 */
public enum EventPriority {
    /**
     * Declared from first to last, so the ordinal order matches the priority order.
     */
    FIRST,
    EARLY,
    NORMAL,
    LATE,
    LAST
}
