// Stand-in for Minecraft's net.minecraft.client.gui.components.tabs.Tab: only the members the mod calls.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** One page of a tabbed screen: a title for its tab and the widgets it shows while chosen. */
public interface Tab {

    Component getTabTitle();

    /** Hands each of the page's widgets to {@code visitor}. */
    void visitChildren(Consumer<AbstractWidget> visitor);
}
