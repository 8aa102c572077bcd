// Stand-in for the Strata UI library's Window: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.window;

import org.inspirenxe.strata.api.control.attribute.popup.Closable;
import org.inspirenxe.strata.api.event.control.RequestEvent;
import org.inspirenxe.strata.api.layout.Panel;
import org.inspirenxe.strata.api.text.Text;

/**
 * A framed window with a title bar, holding its content; the player can move it by an offset it
 * keeps, and close it unless a listener of {@link #CLOSE} refuses. Its frame options are accepted
 * and not kept (nothing is drawn).
 */
public class Window extends Panel<Window> implements Closable {

    private final Text title;
    private boolean closable = true;
    private float offsetX;
    private float offsetY;

    public Window(final Text title) {
        this.title = title;
    }

    public Text title() {
        return this.title;
    }

    public float offsetX() {
        return this.offsetX;
    }

    public float offsetY() {
        return this.offsetY;
    }

    /** Where the player has moved it, from its anchored place. */
    public Window setOffset(final float x, final float y) {
        this.offsetX = x;
        this.offsetY = y;
        return this;
    }

    /** Whether the title bar has a close button. */
    public Window setClosable(final boolean closable) {
        this.closable = closable;
        return this;
    }

    /**
     * The player's click on the close button (the stand-in draws nothing, so input arrives here):
     * asks the listeners of {@link #CLOSE}, then, unless one cancelled, takes the window out of its panel.
     */
    public void requestClose() {
        if (!this.closable || this.fire(CLOSE, new RequestEvent(this)).isCancelled()) {
            return;
        }
        final Panel<?> parent = this.parent();
        if (parent != null) {
            parent.remove(this);
        }
    }

    public Window setMovable(final boolean movable) {
        return this;
    }

    public Window setResizable(final boolean resizable) {
        return this;
    }

    public Window setCollapsible(final boolean collapsible) {
        return this;
    }

    public Window setMaximizable(final boolean maximizable) {
        return this;
    }
}
