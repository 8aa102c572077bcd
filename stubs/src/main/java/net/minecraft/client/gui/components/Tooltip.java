// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip: only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text a widget shows while hovered. */
public final class Tooltip {

    private final Component message;

    private Tooltip(final Component message) {
        this.message = message;
    }

    public static Tooltip create(final Component message) {
        return new Tooltip(message);
    }
}
