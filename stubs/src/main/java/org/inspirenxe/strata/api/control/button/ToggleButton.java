// Stand-in for the Strata UI library's ToggleButton: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.button;

import org.inspirenxe.strata.api.text.Text;

/** A push button that stays down when clicked and comes up on the next click. */
public class ToggleButton extends AbstractToggleButton<ToggleButton> {

    public ToggleButton(final Text text) {
        super(text);
    }
}
