// Stand-in for the Strata UI library's RadioGroup: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.button;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.attribute.item.Selection;
import org.inspirenxe.strata.api.event.control.ControlEvent;
import org.inspirenxe.strata.api.text.Text;

/** Radio buttons of which at most one is chosen, each standing for a value. The buttons are placed on their own. */
public class RadioGroup<T> extends Component<RadioGroup<T>> implements Selection {

    private final List<RadioButton> buttons = new ArrayList<>();
    private final List<T> values = new ArrayList<>();
    private int selected = -1;

    /** A new button for {@code value}, captioned {@code text}. */
    public RadioButton add(final Text text, final T value) {
        final RadioButton button = new RadioButton(text, this);
        this.buttons.add(button);
        this.values.add(value);
        return button;
    }

    public List<RadioButton> buttons() {
        return List.copyOf(this.buttons);
    }

    /** The chosen button's value, or empty when none is chosen. */
    public Optional<T> selected() {
        return this.selected < 0 ? Optional.empty() : Optional.of(this.values.get(this.selected));
    }

    /** Chooses the first button standing for {@code value}, or none if no button does. */
    public RadioGroup<T> selectItem(final T value) {
        return this.select(this.values.indexOf(value));
    }

    /** Chooses the button at {@code index}; -1 chooses none. {@link #SELECTED} fires on a change. */
    public RadioGroup<T> select(final int index) {
        if (this.selected != index) {
            this.selected = index;
            this.fire(SELECTED, new ControlEvent(this));
        }
        return this;
    }

    void choose(final RadioButton button) {
        this.select(this.buttons.indexOf(button));
    }
}
