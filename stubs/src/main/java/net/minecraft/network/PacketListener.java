// Stand-in for Minecraft's net.minecraft.network.PacketListener: only the members the mod calls.
package net.minecraft.network;

/** The side a packet is handled by; the type argument of {@link net.minecraft.network.protocol.Packet}. */
public interface PacketListener {
}
