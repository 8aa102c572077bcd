// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent: only the members the mod calls.
package net.minecraft.network.chat;

/** What hovering over a piece of chat text shows. */
public sealed interface HoverEvent {

    /** Shows a text. */
    record ShowText(Component value) implements HoverEvent {
    }
}
