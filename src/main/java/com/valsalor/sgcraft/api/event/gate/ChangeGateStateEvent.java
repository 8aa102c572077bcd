package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.gate.GateState;

/**
 * Event of {@link GateState} transition.
 */
public interface ChangeGateStateEvent extends GateEvent {

    /** Previous state. */
    GateState previous();

    /** Current state (new). */
    GateState current();
}
