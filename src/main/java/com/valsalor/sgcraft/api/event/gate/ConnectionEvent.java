package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.event.Event;
import com.valsalor.sgcraft.api.gate.Connection;

/**
 * Events of the connection life cycle.
 */
public interface ConnectionEvent extends Event {

    /** The connection concerned. */
    Connection connection();

    /** The connection opens. */
    interface Open extends ConnectionEvent {}

    /** The connection is being cut. Cancelable. */
    interface Disconnect extends ConnectionEvent, Cancelable {}

    /** The connection closed. */
    interface Close extends ConnectionEvent {}
}
