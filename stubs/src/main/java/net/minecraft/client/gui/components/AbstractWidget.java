// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A rectangle on a screen with a label: it takes a left click inside it while active and visible,
 * and draws nothing.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {

    /** Read as plain fields by the mod's list subclasses. */
    protected int width;
    protected int height;
    /** An inactive widget shows greyed out and ignores clicks and keys. */
    public boolean active = true;
    /** A hidden widget is neither shown nor clicked. */
    public boolean visible = true;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    private @Nullable Tooltip tooltip;

    public AbstractWidget(final int x, final int y, final int width, final int height, final Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public void setPosition(final int x, final int y) {
        this.setX(x);
        this.setY(y);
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

    public int getRight() {
        return this.x + this.width;
    }

    public int getBottom() {
        return this.y + this.height;
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(final Component message) {
        this.message = message;
    }

    public void setTooltip(final @Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Draws nothing and never shows the tooltip, unlike Minecraft, where each widget draws itself
     * and shows its tooltip on hover.
     */
    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
    }

    /** A left click inside an active, visible widget runs {@link #onClick}. */
    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // No click sound plays here, unlike Minecraft, which plays one before running the click.
        if (event.button() == MouseButtonEvent.LEFT && this.isMouseOver(event.x(), event.y())) {
            this.onClick(event, doubleClick);
            return true;
        }
        return false;
    }

    /** What a click does; nothing unless overridden. */
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
    }

    @Override
    public boolean isMouseOver(final double x, final double y) {
        return this.active && this.visible && x >= this.x && y >= this.y && x < this.getRight() && y < this.getBottom();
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
