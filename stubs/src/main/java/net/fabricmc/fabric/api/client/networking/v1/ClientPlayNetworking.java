// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: only the members the mod calls, plus the in-process hand-off.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The client's side of custom payloads. The connection is in-process: a payload sent here crosses
 * its codec and reaches the server's receiver ({@link ServerPlayNetworking#receive}); a payload
 * from the server reaches the receiver registered here, on the client thread.
 */
public final class ClientPlayNetworking {

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registers the receiver of a clientbound payload type; false if the type already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(final CustomPacketPayload.Type<T> type,
                                                                                 final PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends a payload to the server the client is playing on. */
    public static void send(final CustomPacketPayload payload) {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientPacketListener connection = minecraft == null ? null : minecraft.getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayNetworking.receive(connection.serverPlayer(), payload);
    }

    /**
     * Plumbing, the client's end of {@link ServerPlayNetworking#clientDelivery}: runs the receiver
     * of a payload that crossed the wire. A payload with no receiver is dropped, as the game drops
     * unknown channels.
     */
    @SuppressWarnings("unchecked")
    public static void handle(final Minecraft minecraft, final CustomPacketPayload payload) {
        // The cast holds because registerGlobalReceiver stores each handler under its own type's id.
        final PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null && minecraft.player != null) {
            handler.receive(payload, new Context(minecraft, minecraft.player, ClientPlayNetworking::send));
        }
    }

    /** Handles one clientbound payload type. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Where a received payload arrived, and how to answer it. */
    public record Context(Minecraft client, LocalPlayer player, PacketSender responseSender) {
    }
}
