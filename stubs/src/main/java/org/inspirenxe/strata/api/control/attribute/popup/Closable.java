// Stand-in for the Strata UI library's Closable: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.attribute.popup;

import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.RequestEvent;

/** A popup the player can close; the close is asked for first, and a listener can refuse it. */
public interface Closable {

    Event<RequestEvent> CLOSE = Event.of("close");
}
