// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: only the members the mod calls.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Something on a screen that takes mouse and key input. Every method defaults to ignoring the
 * input; {@code true} means it was handled and goes no further.
 */
public interface GuiEventListener {

    default void mouseMoved(final double x, final double y) {
    }

    default boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        return false;
    }

    default boolean mouseReleased(final MouseButtonEvent event) {
        return false;
    }

    default boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        return false;
    }

    default boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
        return false;
    }

    default boolean keyPressed(final KeyEvent event) {
        return false;
    }

    default boolean keyReleased(final KeyEvent event) {
        return false;
    }

    default boolean charTyped(final CharacterEvent event) {
        return false;
    }

    /** Whether the point is on this listener, so a click there is offered to it. */
    default boolean isMouseOver(final double x, final double y) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
