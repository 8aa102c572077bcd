package com.valsalor.sgcraft.api.event.gate;

import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.gate.GateProperty;

import java.util.Optional;

/**
 * A property of a gate changes. Cancelable on the {@link Pre} variant.
 */
public interface ChangeGatePropertyEvent extends GateEvent {

    /** The property which changes. */
    GateProperty<?> property();

    /** Old value, if any. */
    <T> Optional<T> oldValue(GateProperty<T> property);

    /** New value, if any. */
    <T> Optional<T> newValue(GateProperty<T> property);

    /**
     * The value is typed through the property argument, so a value can only be paired with a
     * property of the same type. An empty Optional stands for no value.
     */
    interface Pre extends ChangeGatePropertyEvent, Cancelable {
        /**
         * Replaces the value to apply.
         */
        <T> boolean setNewValue(GateProperty<T> property, Optional<T> newValue);
    }

    /**
     * Reports the change after it happened. It is not cancelable.
     */
    interface Post extends ChangeGatePropertyEvent {}
}
