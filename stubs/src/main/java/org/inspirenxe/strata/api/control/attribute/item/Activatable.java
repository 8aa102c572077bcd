// Stand-in for the Strata UI library's Activatable: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.attribute.item;

import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.ControlEvent;

/** A control whose items the player can activate (a double click or Enter on an item). */
public interface Activatable {

    Event<ControlEvent> ACTIVATED = Event.of("activated");
}
