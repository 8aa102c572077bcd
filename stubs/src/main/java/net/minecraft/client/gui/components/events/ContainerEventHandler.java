// Stand-in for Minecraft's net.minecraft.client.gui.components.events.ContainerEventHandler: only the members the mod calls.
package net.minecraft.client.gui.components.events;

import java.util.List;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jspecify.annotations.Nullable;

/**
 * A listener holding others: a click is offered to each child in turn, and the one that takes it
 * gets the focus; keys and typed characters go to the focused child, drags and releases to the
 * child the drag started on, and the wheel to the child under the mouse.
 */
public interface ContainerEventHandler extends GuiEventListener {

    List<? extends GuiEventListener> children();

    @Nullable GuiEventListener getFocused();

    /** Moves the focus, telling the old child it lost it and the new one it has it. */
    void setFocused(@Nullable GuiEventListener focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    @Override
    default boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        for (final GuiEventListener child : this.children()) {
            // Each child checks the point itself. The loop ends at the first child that takes the
            // click, so a click that rebuilds the children does not go on iterating the old list.
            if (child.mouseClicked(event, doubleClick)) {
                this.setFocused(child);
                if (event.button() == MouseButtonEvent.LEFT) {
                    this.setDragging(true);
                }
                return true;
            }
        }
        // A child that ignores the click here lets the next child try, and false comes back if
        // none takes it, unlike Minecraft, which stops at the first child under the mouse and
        // returns true.
        return false;
    }

    @Override
    default boolean mouseReleased(final MouseButtonEvent event) {
        if (event.button() == MouseButtonEvent.LEFT && this.isDragging()) {
            this.setDragging(false);
            final GuiEventListener focused = this.getFocused();
            return focused != null && focused.mouseReleased(event);
        }
        return false;
    }

    @Override
    default boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        final GuiEventListener focused = this.getFocused();
        return focused != null && this.isDragging() && event.button() == MouseButtonEvent.LEFT
            && focused.mouseDragged(event, dx, dy);
    }

    @Override
    default boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
        for (final GuiEventListener child : this.children()) {
            if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean keyPressed(final KeyEvent event) {
        final GuiEventListener focused = this.getFocused();
        return focused != null && focused.keyPressed(event);
    }

    @Override
    default boolean keyReleased(final KeyEvent event) {
        final GuiEventListener focused = this.getFocused();
        return focused != null && focused.keyReleased(event);
    }

    @Override
    default boolean charTyped(final CharacterEvent event) {
        final GuiEventListener focused = this.getFocused();
        return focused != null && focused.charTyped(event);
    }

    /** Losing the focus takes it from the focused child too, so a box being edited sees it go. */
    @Override
    default void setFocused(final boolean focused) {
        if (!focused) {
            this.setFocused(null);
        }
    }

    @Override
    default boolean isFocused() {
        return this.getFocused() != null;
    }
}
