// Stand-in for the Strata UI library's ValueRequestEvent: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.event.control;

import org.inspirenxe.strata.api.component.Component;

/** A change of value about to happen: listeners may replace the new value or cancel the change. */
public class ValueRequestEvent<T> extends RequestEvent {

    private T value;

    public ValueRequestEvent(final Component<?> target, final T value) {
        super(target);
        this.value = value;
    }

    /** The value the control will take. */
    public T value() {
        return this.value;
    }

    public void setValue(final T value) {
        this.value = value;
    }
}
