// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: only the members the mod and the stand-in use.
package net.minecraft.server.network;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

/**
 * A joined player's connection as the server handles it. The stand-in's player plays in-process:
 * payloads go to Fabric's delivery to the player's client, other packets (sounds and the like) are
 * dropped, and a teleport moves the player at once.
 */
public class ServerGamePacketListenerImpl {

    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(final ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return this.player;
    }

    /** Sends a packet to the player's client; only custom payloads have anywhere to go. */
    public void send(final Packet<?> packet) {
        if (packet instanceof final ClientboundCustomPayloadPacket custom) {
            ServerPlayNetworking.send(this.player, custom.payload());
        }
    }

    /** Moves the player to an absolute place and facing. */
    public void teleport(final double x, final double y, final double z, final float yRot, final float xRot) {
        this.player.snapTo(x, y, z, yRot, xRot);
    }

    /** Moves the player to {@code target}, where the {@code relatives} parts are offsets from where the player is. */
    public void teleport(final PositionMoveRotation target, final Set<Relative> relatives) {
        final PositionMoveRotation moved = PositionMoveRotation.calculateAbsolute(PositionMoveRotation.of(this.player), target, relatives);
        this.player.snapTo(moved.position().x, moved.position().y, moved.position().z, moved.yRot(), moved.xRot());
        this.player.setDeltaMovement(moved.deltaMovement());
    }
}
