// Stand-in for the Strata UI library's TextInput: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.attribute.text;

import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.ValueEvent;
import org.inspirenxe.strata.api.event.control.ValueRequestEvent;

/** A control the player types text into. */
public interface TextInput {

    /** The player's edit, before it is taken: listeners may change the new text or refuse it. */
    Event<ValueRequestEvent<String>> EDIT = Event.of("edit");
    /** The text changed, by the player or by code. */
    Event<ValueEvent<String>> EDITED = Event.of("edited");
}
