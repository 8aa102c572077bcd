// Stand-in for Minecraft's net.minecraft.client.gui.components.tabs.MenuTabBar: only the members the mod calls.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;

/**
 * The row of tabs across the top of a screen. A click on a tab, control-Tab (with shift, backwards)
 * or control with a digit chooses a page through the {@link TabManager}.
 */
public class MenuTabBar extends AbstractContainerEventHandler implements Renderable, NarratableEntry {

    /** How tall the tabs are. */
    private static final int HEIGHT = 24;

    private final TabManager tabManager;
    private final List<Tab> tabs;
    private final List<TabButton> tabButtons = new ArrayList<>();

    private MenuTabBar(final int width, final TabManager tabManager, final List<Tab> tabs) {
        this.tabManager = tabManager;
        this.tabs = List.copyOf(tabs);
        for (final Tab tab : this.tabs) {
            this.tabButtons.add(new TabButton(tabManager, tab, 0, HEIGHT));
        }
        this.arrangeElements(width);
    }

    public static Builder builder(final TabManager tabManager, final int width) {
        return new Builder(tabManager, width);
    }

    public void selectTab(final int index, final boolean playClickSound) {
        this.tabManager.setCurrentTab(this.tabs.get(index), playClickSound);
    }

    /** Spreads the tabs evenly across a bar at most 400 wide, centred in {@code width}. */
    public void arrangeElements(final int width) {
        final int bar = Math.min(400, width) - 28;
        final int each = this.tabs.isEmpty() ? 0 : bar / this.tabs.size();
        final int left = (width - bar) / 2;
        for (int i = 0; i < this.tabButtons.size(); i++) {
            final TabButton button = this.tabButtons.get(i);
            button.setPosition(left + i * each, 0);
            button.setWidth(each);
        }
    }

    @Override
    public List<TabButton> children() {
        return this.tabButtons;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (!event.hasControlDown() || this.tabs.isEmpty()) {
            return false;
        }
        final int index = this.tabs.indexOf(this.tabManager.getCurrentTab());
        final int next;
        if (event.key() == 43) {
            // Tab, SDL scancode 43; shift goes the other way round.
            next = Math.floorMod(index + (event.hasShiftDown() ? -1 : 1), this.tabs.size());
        } else if (event.key() >= 30 && event.key() <= 38) {
            // The digits 1 to 9, SDL scancodes 30 to 38; a digit past the last tab picks the last.
            next = Math.min(event.key() - 30, this.tabs.size() - 1);
        } else {
            return false;
        }
        this.selectTab(next, true);
        return true;
    }

    /**
     * Draws nothing in this stub; Minecraft's bar draws its tab buttons and a header line.
     */
    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
    }

    /** Collects the tabs before building the bar. */
    public static class Builder {

        private final TabManager tabManager;
        private final int width;
        private final List<Tab> tabs = new ArrayList<>();

        private Builder(final TabManager tabManager, final int width) {
            this.tabManager = tabManager;
            this.width = width;
        }

        public Builder addTab(final Tab tab) {
            this.tabs.add(tab);
            return this;
        }

        public MenuTabBar build() {
            return new MenuTabBar(this.width, this.tabManager, this.tabs);
        }
    }
}
