// Stand-in for the Strata UI library's ComponentFactory: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api;

import java.util.concurrent.Executor;
import java.util.function.Function;

import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.button.CheckBox;
import org.inspirenxe.strata.api.control.button.RadioGroup;
import org.inspirenxe.strata.api.control.button.ToggleButton;
import org.inspirenxe.strata.api.control.collection.ListView;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.control.field.TextBox;
import org.inspirenxe.strata.api.control.window.Window;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.GridPanel;
import org.inspirenxe.strata.api.layout.Orientation;
import org.inspirenxe.strata.api.layout.ScrollPanel;
import org.inspirenxe.strata.api.layout.StackPanel;
import org.inspirenxe.strata.api.layout.WrapPanel;
import org.inspirenxe.strata.api.overlay.Overlays;
import org.inspirenxe.strata.api.text.Text;

/** Makes the components of one screen, and holds that screen's overlays and the thread its UI runs on. */
public final class ComponentFactory {

    private final Overlays overlays = new Overlays();
    private final Executor uiThread;

    public ComponentFactory(final Executor uiThread) {
        this.uiThread = uiThread;
    }

    /** Runs work on the thread the screen's components live on. */
    public Executor uiThread() {
        return this.uiThread;
    }

    public Overlays overlays() {
        return this.overlays;
    }

    public Window window(final Text title) {
        return new Window(title);
    }

    public AnchorPanel anchorPanel() {
        return new AnchorPanel();
    }

    /** A vertical stack. */
    public StackPanel stackPanel() {
        return new StackPanel();
    }

    /** A stack in {@code orientation}; the stand-in lays nothing out, so the direction is not kept. */
    public StackPanel stackPanel(final Orientation orientation) {
        return new StackPanel();
    }

    /** A wrapping row or column; the stand-in lays nothing out, so the direction is not kept. */
    public WrapPanel wrapPanel(final Orientation orientation) {
        return new WrapPanel();
    }

    public GridPanel gridPanel() {
        return new GridPanel();
    }

    public ScrollPanel scrollPanel() {
        return new ScrollPanel();
    }

    public Label label(final Text text) {
        return new Label(text);
    }

    public Label label(final String text) {
        return new Label(Text.of(text));
    }

    public Button button(final Text text) {
        return new Button(text);
    }

    public CheckBox checkBox(final Text text) {
        return new CheckBox(text);
    }

    public ToggleButton toggleButton(final Text text) {
        return new ToggleButton(text);
    }

    public <T> RadioGroup<T> radioGroup() {
        return new RadioGroup<>();
    }

    public TextBox textBox() {
        return new TextBox();
    }

    /** A list whose rows {@code row} builds from their items. */
    public <T> ListView<T> listView(final Function<T, Component<?>> row) {
        return new ListView<>(row);
    }
}
