// Stand-in for the Strata UI library's AbstractToggleButton: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.button;

import org.inspirenxe.strata.api.control.attribute.value.Toggle;
import org.inspirenxe.strata.api.event.control.ValueEvent;
import org.inspirenxe.strata.api.event.control.ValueRequestEvent;
import org.inspirenxe.strata.api.text.Text;

/** A button that stays on or off. */
public abstract class AbstractToggleButton<B extends AbstractToggleButton<B>> extends AbstractButton<B> implements Toggle {

    private boolean selected;

    protected AbstractToggleButton(final Text text) {
        super(text);
    }

    public boolean isSelected() {
        return this.selected;
    }

    /** Sets the state from code: no {@link #TOGGLE} request, and {@link #TOGGLED} only on a change. */
    public B setSelected(final boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            this.fire(TOGGLED, new ValueEvent<>(this, selected));
        }
        return self();
    }

    /** A click asks to flip the state; the listeners of {@link #TOGGLE} may change or refuse that. */
    @Override
    protected void clicked() {
        final ValueRequestEvent<Boolean> request = this.fire(TOGGLE, new ValueRequestEvent<>(this, !this.selected));
        if (!request.isCancelled()) {
            this.setSelected(request.value());
        }
    }
}
