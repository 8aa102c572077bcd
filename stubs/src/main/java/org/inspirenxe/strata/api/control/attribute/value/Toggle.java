// Stand-in for the Strata UI library's Toggle: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.attribute.value;

import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.ValueEvent;
import org.inspirenxe.strata.api.event.control.ValueRequestEvent;

/** A control that is on or off. */
public interface Toggle {

    /** The player's click, before it is taken: listeners may change the new state or refuse it. */
    Event<ValueRequestEvent<Boolean>> TOGGLE = Event.of("toggle");
    /** The state changed, by the player or by code. */
    Event<ValueEvent<Boolean>> TOGGLED = Event.of("toggled");
}
