// Stand-in for the Strata UI library's ValueEvent: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.event.control;

import org.inspirenxe.strata.api.component.Component;

/** A control's value has changed to {@link #value()}. */
public class ValueEvent<T> extends ControlEvent {

    private final T value;

    public ValueEvent(final Component<?> target, final T value) {
        super(target);
        this.value = value;
    }

    public T value() {
        return this.value;
    }
}
