// Stand-in for the Strata UI library's TextBox: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.field;

import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.attribute.text.TextInput;
import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.ControlEvent;
import org.inspirenxe.strata.api.event.control.ValueEvent;
import org.inspirenxe.strata.api.event.control.ValueRequestEvent;
import org.inspirenxe.strata.api.text.Text;

/** A one-line text field holding at most its maximum length of characters. */
public class TextBox extends Component<TextBox> implements TextInput {

    /** The player pressed Enter in the field. */
    public static final Event<ControlEvent> SUBMITTED = Event.of("submitted");

    private String text = "";
    private int maxLength = Integer.MAX_VALUE;
    private boolean readOnly;

    public String text() {
        return this.text;
    }

    /** Sets the text from code, cut to the maximum length; {@link #EDITED} fires on a change. */
    public TextBox setText(final String text) {
        final String cut = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        if (!cut.equals(this.text)) {
            this.text = cut;
            this.fire(EDITED, new ValueEvent<>(this, cut));
        }
        return this;
    }

    public TextBox setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /** A read-only field shows its text and takes no edits from the player. */
    public TextBox setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    /** The grey hint shown while the field is empty; accepted and not kept (nothing is drawn). */
    public TextBox setPlaceholder(final Text placeholder) {
        return this;
    }

    /**
     * The player's edit leaving {@code text} in the field (the stand-in draws nothing, so input
     * arrives here): the listeners of {@link #EDIT} may change or refuse it, then it is set.
     */
    public void edit(final String text) {
        if (this.usable() && !this.readOnly) {
            final ValueRequestEvent<String> request = this.fire(EDIT, new ValueRequestEvent<>(this, text));
            if (!request.isCancelled()) {
                this.setText(request.value());
            }
        }
    }

    /** The player pressed Enter in the field. */
    public void submit() {
        if (this.usable()) {
            this.fire(SUBMITTED, new ControlEvent(this));
        }
    }
}
