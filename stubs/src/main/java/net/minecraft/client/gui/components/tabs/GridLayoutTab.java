// Stand-in for Minecraft's net.minecraft.client.gui.components.tabs.GridLayoutTab: only the members the mod calls.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A tab whose page is laid out in a grid. The mod's tabs put nothing in theirs (choosing one
 * rebuilds the screen instead), so the grid holds no widgets here.
 */
public class GridLayoutTab implements Tab {

    private final Component title;

    public GridLayoutTab(final Component title) {
        this.title = title;
    }

    @Override
    public Component getTabTitle() {
        return this.title;
    }

    /**
     * Visits nothing; Minecraft's visits its grid's widgets.
     */
    @Override
    public void visitChildren(final Consumer<AbstractWidget> visitor) {
    }
}
