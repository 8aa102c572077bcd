// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSelectionList: only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A scrolling column of rows inside the list's rectangle. Rows are stacked from the top, each as tall
 * as it was added with, {@link #getRowWidth} wide and centred; scrolling moves them all up. A click
 * goes to the row under the mouse, which then has the focus and is selected.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget
        implements ContainerEventHandler {

    /** Space above the first row. */
    private static final int PADDING = 4;

    protected final Minecraft minecraft;
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private @Nullable E selected;
    private @Nullable E focused;
    private boolean dragging;

    public AbstractSelectionList(final Minecraft minecraft, final int width, final int height, final int y, final int defaultEntryHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.defaultEntryHeight = defaultEntryHeight;
    }

    /** How wide each row is. */
    public int getRowWidth() {
        return 220;
    }

    /** The left edge of the rows, which are centred in the list. */
    public int getRowLeft() {
        return this.getX() + this.width / 2 - this.getRowWidth() / 2;
    }

    @Override
    public List<E> children() {
        return this.children;
    }

    protected int addEntry(final E entry) {
        return this.addEntry(entry, this.defaultEntryHeight);
    }

    /** Adds a row {@code height} tall at the bottom; returns its index. */
    protected int addEntry(final E entry, final int height) {
        entry.setHeight(height);
        this.children.add(entry);
        this.repositionEntries();
        return this.children.size() - 1;
    }

    protected void clearEntries() {
        this.children.clear();
        this.selected = null;
        this.focused = null;
        this.setScrollAmount(this.scrollAmount);
    }

    public @Nullable E getSelected() {
        return this.selected;
    }

    public void setSelected(final @Nullable E selected) {
        this.selected = selected;
    }

    public double scrollAmount() {
        return this.scrollAmount;
    }

    /** Scrolls to {@code amount} pixels down, kept between the top and the last row at the bottom. */
    public void setScrollAmount(final double amount) {
        this.scrollAmount = Math.max(0, Math.min(this.maxScrollAmount(), amount));
        this.repositionEntries();
    }

    /** How far the rows can scroll: their height past the list's own. */
    public int maxScrollAmount() {
        int content = PADDING;
        for (final E entry : this.children) {
            content += entry.getHeight();
        }
        return Math.max(0, content - this.height);
    }

    /** Scrolls just enough that the whole row shows. */
    protected void scrollToEntry(final E entry) {
        if (entry.getY() < this.getY()) {
            this.setScrollAmount(this.scrollAmount - (this.getY() - entry.getY()));
        } else if (entry.getY() + entry.getHeight() > this.getBottom()) {
            this.setScrollAmount(this.scrollAmount + (entry.getY() + entry.getHeight() - this.getBottom()));
        }
    }

    @Override
    public void setX(final int x) {
        super.setX(x);
        this.repositionEntries();
    }

    @Override
    public void setY(final int y) {
        super.setY(y);
        this.repositionEntries();
    }

    /** Places every row from the scrolled top down. */
    protected void repositionEntries() {
        int y = this.getY() + PADDING - (int) this.scrollAmount;
        for (final E entry : this.children) {
            entry.setX(this.getRowLeft());
            entry.setY(y);
            entry.setWidth(this.getRowWidth());
            y += entry.getHeight();
        }
    }

    /** The row under the point, or null. */
    protected @Nullable E getEntryAtPosition(final double x, final double y) {
        if (!this.isMouseOver(x, y)) {
            return null;
        }
        for (final E entry : this.children) {
            if (entry.isMouseOver(x, y)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // There is no scrollbar to grab here, while Minecraft's list first checks for a click on
        // its scrollbar.
        final E entry = this.getEntryAtPosition(event.x(), event.y());
        if (entry != null && entry.mouseClicked(event, doubleClick)) {
            this.setFocused(entry);
            this.setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
        // One notch of the wheel scrolls half a row.
        this.setScrollAmount(this.scrollAmount - scrollY * this.defaultEntryHeight / 2.0);
        return true;
    }

    @Override
    public @Nullable E getFocused() {
        return this.focused;
    }

    /** Focusing a row selects it; the row that loses the focus is told, so a box in it can finish its edit. */
    @Override
    @SuppressWarnings("unchecked")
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
        this.focused = (E) focused;
        if (focused != null && this.children.contains(focused)) {
            this.setSelected((E) focused);
        }
    }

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

    /** Has each row that shows in the list's rectangle put out its content, clipped to the rectangle. */
    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        if (!this.visible) {
            return;
        }
        graphics.scissorStack.push(new ScreenRectangle(this.getX(), this.getY(), this.width, this.height));
        // Only the rows are put out, while Minecraft's list also draws its background, the
        // selected row's outline and a scrollbar.
        for (final E entry : this.children) {
            if (entry.getY() + entry.getHeight() > this.getY() && entry.getY() < this.getBottom()) {
                entry.extractContent(graphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), partialTick);
            }
        }
        graphics.scissorStack.pop();
    }

    /** One row of a list; its content area sits 2 pixels inside its edges. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {

        private int x;
        private int y;
        private int width;
        private int height;
        private boolean focused;

        /** Puts out the row's content, drawn inside {@link #getContentX()} and the other content edges. */
        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public int getX() {
            return this.x;
        }

        public void setX(final int x) {
            this.x = x;
        }

        public int getY() {
            return this.y;
        }

        public void setY(final int y) {
            this.y = y;
        }

        public int getWidth() {
            return this.width;
        }

        public void setWidth(final int width) {
            this.width = width;
        }

        public int getHeight() {
            return this.height;
        }

        public void setHeight(final int height) {
            this.height = height;
        }

        public int getContentX() {
            return this.x + 2;
        }

        public int getContentY() {
            return this.y + 2;
        }

        public int getContentWidth() {
            return this.width - 4;
        }

        public int getContentRight() {
            return this.getContentX() + this.getContentWidth();
        }

        @Override
        public boolean isMouseOver(final double x, final double y) {
            return x >= this.x && y >= this.y && x < this.x + this.width && y < this.y + this.height;
        }

        @Override
        public void setFocused(final boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean isFocused() {
            return this.focused;
        }
    }
}
