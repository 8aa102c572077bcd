// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only the members the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A full-screen menu: it lays out its widgets in {@link #init()}, hands clicks and keys to them,
 * and is asked to put out what it draws each frame (which the stand-in drops).
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {

    protected final Component title;
    /** Set when the screen is first laid out, so null before it opens. */
    protected @Nullable Minecraft minecraft;
    protected final Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private boolean initialized;

    protected Screen(final Component title) {
        this.title = title;
        this.font = Minecraft.getInstance().font;
    }

    public Component getTitle() {
        return this.title;
    }

    /**
     * Lays the screen out at the GUI's scaled size, as it opens. A screen opened again, coming back
     * from one it opened, is built afresh through {@link #rebuildWidgets()}.
     */
    public final void init(final int width, final int height) {
        this.minecraft = Minecraft.getInstance();
        this.width = width;
        this.height = height;
        if (this.initialized) {
            this.rebuildWidgets();
        } else {
            this.initialized = true;
            this.init();
        }
    }

    /** Adds the screen's widgets. */
    protected void init() {
    }

    /** Throws the widgets away and lays the screen out again. */
    protected void rebuildWidgets() {
        this.clearWidgets();
        this.clearFocus();
        this.init();
    }

    protected void clearFocus() {
        this.setFocused(null);
    }

    /** Gives the focus to {@code listener} as the screen opens. */
    protected void setInitialFocus(final GuiEventListener listener) {
        this.setFocused(listener);
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(final T widget) {
        this.renderables.add(widget);
        this.children.add(widget);
        return widget;
    }

    protected void removeWidget(final GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            this.renderables.remove(renderable);
        }
        this.children.remove(widget);
    }

    protected void clearWidgets() {
        this.renderables.clear();
        this.children.clear();
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return this.children;
    }

    /** Runs once a client tick while open. */
    public void tick() {
    }

    /** Runs as the screen closes or another replaces it. */
    public void removed() {
    }

    public void onClose() {
        this.minecraft.gui.setScreen(null);
    }

    /** Whether a single-player game pauses while the screen is open. */
    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (event.isEscape() && this.shouldCloseOnEsc()) {
            this.onClose();
            return true;
        }
        // Tab and the arrow keys don't move the focus here, as they do in Minecraft.
        return super.keyPressed(event);
    }

    /** The background, then every widget. */
    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // extractBackground draws nothing in this stub, unlike Minecraft's, which dims or blurs
        // what lies behind.
        this.extractBackground(graphics, mouseX, mouseY, partialTick);
        for (final Renderable renderable : List.copyOf(this.renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** What lies under the widgets: for a plain screen, the dimmed world. */
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
    }
}
