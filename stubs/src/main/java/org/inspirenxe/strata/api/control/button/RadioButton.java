// Stand-in for the Strata UI library's RadioButton: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.button;

import org.inspirenxe.strata.api.text.Text;

/** One choice of a {@link RadioGroup}; clicking it makes it the group's choice. */
public class RadioButton extends AbstractButton<RadioButton> {

    private final RadioGroup<?> group;

    RadioButton(final Text text, final RadioGroup<?> group) {
        super(text);
        this.group = group;
    }

    @Override
    protected void clicked() {
        this.group.choose(this);
    }
}
