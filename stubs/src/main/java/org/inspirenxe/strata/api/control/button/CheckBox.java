// Stand-in for the Strata UI library's CheckBox: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.button;

import org.inspirenxe.strata.api.text.Text;

/** A box ticked on or off, with a caption beside it. */
public class CheckBox extends AbstractToggleButton<CheckBox> {

    public CheckBox(final Text text) {
        super(text);
    }

    /** The box's side; accepted and not kept (nothing is drawn). */
    public CheckBox setBoxSize(final float size) {
        return this;
    }
}
