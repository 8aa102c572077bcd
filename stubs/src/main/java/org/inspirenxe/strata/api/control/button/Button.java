// Stand-in for the Strata UI library's Button: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.button;

import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.ControlEvent;
import org.inspirenxe.strata.api.text.Text;

/** A push button. */
public class Button extends AbstractButton<Button> {

    public static final Event<ControlEvent> PRESSED = Event.of("pressed");

    public Button(final Text text) {
        super(text);
    }

    @Override
    protected void clicked() {
        this.fire(PRESSED, new ControlEvent(this));
    }
}
