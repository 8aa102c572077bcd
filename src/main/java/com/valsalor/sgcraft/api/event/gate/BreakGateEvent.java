package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;

/**
 * A gate is breaking. Cancelable on the {@link Pre} variant.
 */
public interface BreakGateEvent extends GateEvent {

    /**
     * Canceling this variant is the only way to stop the break.
     */
    interface Pre extends BreakGateEvent, Cancelable {}

    /**
     * Not cancelable.
     */
    interface Post extends BreakGateEvent {}
}
