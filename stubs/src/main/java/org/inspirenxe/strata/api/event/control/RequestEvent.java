// Stand-in for the Strata UI library's RequestEvent: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.event.control;

import org.inspirenxe.strata.api.component.Component;

/** A request a listener may refuse: the control does what was asked only if no listener cancels it. */
public class RequestEvent extends ControlEvent {

    private boolean cancelled;

    public RequestEvent(final Component<?> target) {
        super(target);
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
