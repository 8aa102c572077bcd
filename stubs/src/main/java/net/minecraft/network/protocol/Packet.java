// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: only the members the mod calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message the game sends to one side; {@code T} is the listener of that side. */
public interface Packet<T extends PacketListener> {
}
