// Stand-in for the Strata UI library's Label: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.display;

import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.text.Text;

/** A line (or, wrapped, lines) of text. Scale, alignment and wrapping are accepted and not kept (nothing is drawn). */
public class Label extends Component<Label> {

    private Text text;

    public Label(final Text text) {
        this.text = text;
    }

    public Text text() {
        return this.text;
    }

    public Label setText(final Text text) {
        this.text = text;
        return this;
    }

    public Label setTextScale(final float scale) {
        return this;
    }

    public Label setTextAlignment(final HorizontalAlignment alignment) {
        return this;
    }

    public Label setWrap(final boolean wrap) {
        return this;
    }
}
