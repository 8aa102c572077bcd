// Stand-in for Minecraft's net.minecraft.network.chat.Component: only the members the mod calls.
package net.minecraft.network.chat;

/** A piece of text shown to players. */
public interface Component {
}
