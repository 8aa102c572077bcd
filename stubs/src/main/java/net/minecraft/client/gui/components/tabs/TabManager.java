// Stand-in for Minecraft's net.minecraft.client.gui.components.tabs.TabManager: only the members the mod calls.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

import org.jspecify.annotations.Nullable;

/**
 * Which tab of a screen is chosen. Switching takes the old page's widgets off the screen, puts the
 * new page's on, and tells the screen.
 */
public class TabManager {

    private final Consumer<AbstractWidget> addWidget;
    private final Consumer<AbstractWidget> removeWidget;
    private final Consumer<Tab> onSelected;
    private final Consumer<Tab> onDeselected;
    private @Nullable Tab currentTab;

    public TabManager(final Consumer<AbstractWidget> addWidget, final Consumer<AbstractWidget> removeWidget,
                      final Consumer<Tab> onSelected, final Consumer<Tab> onDeselected) {
        this.addWidget = addWidget;
        this.removeWidget = removeWidget;
        this.onSelected = onSelected;
        this.onDeselected = onDeselected;
    }

    public @Nullable Tab getCurrentTab() {
        return this.currentTab;
    }

    /** Chooses {@code tab}; choosing the tab already chosen does nothing. No sound plays here. */
    public void setCurrentTab(final Tab tab, final boolean playClickSound) {
        if (tab == this.currentTab) {
            return;
        }
        if (this.currentTab != null) {
            this.currentTab.visitChildren(this.removeWidget);
            this.onDeselected.accept(this.currentTab);
        }
        this.currentTab = tab;
        tab.visitChildren(this.addWidget);
        this.onSelected.accept(tab);
    }
}
