// Stand-in for Minecraft's net.minecraft.network.chat.FontDescription: only the members the mod calls.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** The font a piece of text is drawn with. */
public interface FontDescription {

    /** A font defined by a resource id. */
    record Resource(Identifier id) implements FontDescription {
    }
}
