package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.api.gate.IrisState;

/**
 * The iris of a gate moves towards the {@link #target()} state.
 */
public interface IrisEvent extends GateEvent {

    /** The requested state. */
    IrisState target();

    /** The iris concerned. */
    Iris iris();

    /** Before the change. Cancelable. */
    interface Pre extends IrisEvent, Cancelable {}

    /** After the change. */
    interface Post extends IrisEvent {}
}
