// Stand-in for the Strata UI library's AbstractButton: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.button;

import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.text.Text;

/** A control with a caption that does something when clicked. */
public abstract class AbstractButton<B extends AbstractButton<B>> extends Component<B> {

    private Text text;

    protected AbstractButton(final Text text) {
        this.text = text;
    }

    public Text text() {
        return this.text;
    }

    public B setText(final Text text) {
        this.text = text;
        return self();
    }

    /** Caption padding left, top, right, bottom; accepted and not kept (nothing is drawn). */
    public B setTextPadding(final float left, final float top, final float right, final float bottom) {
        return self();
    }

    /** Caption padding across and down. */
    public B setTextPadding(final float horizontal, final float vertical) {
        return self();
    }

    /** The player's click (the stand-in draws nothing, so input arrives here): only a shown, enabled button reacts. */
    public void click() {
        if (this.usable()) {
            this.clicked();
        }
    }

    /** What a click does. */
    protected abstract void clicked();
}
