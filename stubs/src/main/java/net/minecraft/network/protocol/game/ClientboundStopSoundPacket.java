// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundStopSoundPacket: only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.jspecify.annotations.Nullable;

/** Tells the client to stop a sound by name, in one source; null stands for all. */
public record ClientboundStopSoundPacket(@Nullable Identifier name, @Nullable SoundSource source) implements Packet<ClientGamePacketListener> {
}
