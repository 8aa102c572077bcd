// Stand-in for the Strata UI library's ControlEvent: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.event.control;

import org.inspirenxe.strata.api.component.Component;

/** Something that happened to a control: a press, a selection, an activation. */
public class ControlEvent {

    private final Component<?> target;

    public ControlEvent(final Component<?> target) {
        this.target = target;
    }

    /** The control the event happened to. */
    public Component<?> target() {
        return this.target;
    }
}
