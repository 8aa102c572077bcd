// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's side of play: what clientbound game packets are for. */
public interface ClientGamePacketListener extends PacketListener {
}
