// Stand-in for the Strata UI library's Component: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.layout.Panel;
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.text.Text;
import org.jspecify.annotations.Nullable;

/**
 * A piece of a Strata screen, typed by its own class so setters chain. It keeps what decides how it
 * behaves (shown, enabled, its parent, its listeners); placement, size and tooltip are accepted and
 * not kept, since the stand-in draws nothing.
 */
public abstract class Component<C extends Component<C>> {

    private final Map<Event<?>, List<Consumer<Object>>> listeners = new HashMap<>();
    private @Nullable Panel<?> parent;
    private boolean visible = true;
    private boolean enabled = true;

    @SuppressWarnings("unchecked")
    protected final C self() {
        return (C) this;
    }

    /** Adds a listener for {@code event}; listeners run in the order they were added. */
    @SuppressWarnings("unchecked")
    public <E> C onEvent(final Event<E> event, final Consumer<? super E> listener) {
        this.listeners.computeIfAbsent(event, key -> new ArrayList<>()).add((Consumer<Object>) listener);
        return self();
    }

    /** Runs the listeners of {@code event} with {@code payload} and gives the payload back (requests read it after). */
    protected final <E> E fire(final Event<E> event, final E payload) {
        // A copy, so a listener that adds listeners (a row rebuilt on selection) doesn't upset the loop.
        for (final Consumer<Object> listener : List.copyOf(this.listeners.getOrDefault(event, List.of()))) {
            listener.accept(payload);
        }
        return payload;
    }

    public C setVisible(final boolean visible) {
        this.visible = visible;
        return self();
    }

    public boolean isVisible() {
        return this.visible;
    }

    public C setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return self();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /** Whether the player can use it: shown and enabled. */
    protected final boolean usable() {
        return this.visible && this.enabled;
    }

    /** The panel holding it, or null while it is in none. */
    public @Nullable Panel<?> parent() {
        return this.parent;
    }

    /** Set by the panel that takes it in or lets it go. */
    public void setParent(final @Nullable Panel<?> parent) {
        this.parent = parent;
    }

    public C setAnchor(final Anchor anchor) {
        return self();
    }

    /** Margins left, top, right, bottom. */
    public C setMargin(final float left, final float top, final float right, final float bottom) {
        return self();
    }

    public C setAlignment(final HorizontalAlignment horizontal, final VerticalAlignment vertical) {
        return self();
    }

    public C setSize(final float width, final float height) {
        return self();
    }

    /** The width; NaN sizes it by its content or alignment. */
    public C setWidth(final float width) {
        return self();
    }

    public C setHeight(final float height) {
        return self();
    }

    public C setMinSize(final float width, final float height) {
        return self();
    }

    /** Whether the mouse can hit it; false lets clicks through to what lies under it. */
    public C setHitTestVisible(final boolean hitTestVisible) {
        return self();
    }

    public C setTooltip(final Tooltip tooltip) {
        return self();
    }

    public C setTooltip(final Text tooltip) {
        return self();
    }
}
