// Stand-in for the Strata UI library's Selection: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.attribute.item;

import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.ControlEvent;

/** A control with one chosen item. */
public interface Selection {

    /** The chosen item changed, by the player or by code. */
    Event<ControlEvent> SELECTED = Event.of("selected");
}
