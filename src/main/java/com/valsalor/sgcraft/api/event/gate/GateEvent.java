package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Event;
import com.valsalor.sgcraft.api.gate.Stargate;

/**
 * Event targeting a specific {@link Stargate gate}.
 */
public interface GateEvent extends Event {

    /**
     * The gate concerned.
     */
    Stargate gate();
}
