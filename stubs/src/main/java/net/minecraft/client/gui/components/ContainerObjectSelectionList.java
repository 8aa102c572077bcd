// Stand-in for Minecraft's net.minecraft.client.gui.components.ContainerObjectSelectionList: only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

import org.jspecify.annotations.Nullable;

/** A list whose rows hold widgets of their own; clicks and keys reach those widgets through the row. */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {

    public ContainerObjectSelectionList(final Minecraft minecraft, final int width, final int height, final int y, final int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    /** A row of widgets, which keeps which of them has the focus. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> implements ContainerEventHandler {

        private @Nullable GuiEventListener focused;
        private boolean dragging;

        @Override
        public abstract List<? extends GuiEventListener> children();

        /** The widgets the narrator would read. */
        public abstract List<? extends NarratableEntry> narratables();

        @Override
        public @Nullable GuiEventListener getFocused() {
            return this.focused;
        }

        @Override
        public void setFocused(final @Nullable GuiEventListener focused) {
            if (this.focused == focused) {
                return;
            }
            if (this.focused != null) {
                this.focused.setFocused(false);
            }
            if (focused != null) {
                focused.setFocused(true);
            }
            this.focused = focused;
        }

        /** Losing the focus takes it from the widget in the row too. */
        @Override
        public void setFocused(final boolean focused) {
            super.setFocused(focused);
            if (!focused) {
                this.setFocused(null);
            }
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
}
