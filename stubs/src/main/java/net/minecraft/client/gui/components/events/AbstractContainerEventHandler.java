// Stand-in for Minecraft's net.minecraft.client.gui.components.events.AbstractContainerEventHandler: only the members the mod calls.
package net.minecraft.client.gui.components.events;

import org.jspecify.annotations.Nullable;

/** A {@link ContainerEventHandler} that keeps its focused child and drag state. */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {

    private @Nullable GuiEventListener focused;
    private boolean dragging;

    @Override
    public @Nullable GuiEventListener getFocused() {
        return this.focused;
    }

    @Override
    public void setFocused(final @Nullable GuiEventListener focused) {
        if (this.focused == focused) {
            return;
        }
        // The old child is told first, so a box that sends its value on losing the focus does so
        // before anything else moves.
        if (this.focused != null) {
            this.focused.setFocused(false);
        }
        if (focused != null) {
            focused.setFocused(true);
        }
        this.focused = focused;
    }

    @Override
    public boolean isDragging() {
        return this.dragging;
    }

    @Override
    public void setDragging(final boolean dragging) {
        this.dragging = dragging;
    }
}
