// Stand-in for Minecraft's net.minecraft.client.gui.components.TabButton: only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.input.MouseButtonEvent;

/** The clickable tab of one page in a tab bar; clicking chooses the page. */
public class TabButton extends AbstractWidget {

    private final TabManager tabManager;
    private final Tab tab;

    public TabButton(final TabManager tabManager, final Tab tab, final int width, final int height) {
        super(0, 0, width, height, tab.getTabTitle());
        this.tabManager = tabManager;
        this.tab = tab;
    }

    @Override
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
        this.tabManager.setCurrentTab(this.tab, true);
    }
}
