// Stand-in for Minecraft's net.minecraft.client.gui.components.ObjectSelectionList: only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** A list whose rows are picked whole, one at a time. */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {

    public ObjectSelectionList(final Minecraft minecraft, final int width, final int height, final int y, final int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    /** A row picked whole; what the narrator would say for it. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {

        public abstract Component getNarration();
    }
}
