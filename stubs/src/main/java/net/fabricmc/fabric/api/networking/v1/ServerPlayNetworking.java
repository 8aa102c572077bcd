// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: only the members the mod calls, plus the in-process hand-offs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * The server's side of custom payloads. The connection is in-process: a payload crosses through its
 * registered codec over a real buffer ({@link PayloadTypeRegistry#transfer}) and reaches the
 * receiver on the other side.
 */
public final class ServerPlayNetworking {

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    /**
     * HAND-OFF TO THE CLIENT STAND-IN: set by it while a client runs; it gets each decoded
     * clientbound payload, on the sending (server) thread. While null, sent payloads still cross the
     * wire and are then dropped, as for a client without that receiver.
     */
    public static volatile @Nullable ClientDelivery clientDelivery;

    private ServerPlayNetworking() {
    }

    /** Registers the receiver of a serverbound payload type; false if the type already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(final CustomPacketPayload.Type<T> type,
                                                                                 final PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Whether the player's client takes {@code type}. The client (like the mod's own client side)
     * receives every clientbound type that has a codec, so that is what decides.
     */
    public static boolean canSend(final ServerPlayer player, final CustomPacketPayload.Type<?> type) {
        // The player is ignored here; Fabric API checks which channels that player's client
        // registered.
        return PayloadTypeRegistry.clientboundPlay().has(type);
    }

    /** Sends a payload to the player's client. */
    public static void send(final ServerPlayer player, final CustomPacketPayload payload) {
        final CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().transfer(payload, player.level().registryAccess());
        final ClientDelivery client = clientDelivery;
        if (client != null) {
            client.deliver(player, received);
        }
    }

    /** Stand-in plumbing: a sender to one player's client, for {@link ServerPlayConnectionEvents#JOIN}. */
    public static PacketSender getSender(final ServerPlayer player) {
        return payload -> send(player, payload);
    }

    /**
     * HAND-OFF FROM THE CLIENT STAND-IN (its ClientPlayNetworking.send): a payload from the player's
     * client crosses the wire, and its global receiver runs on the server thread. A payload with no
     * receiver is dropped, as the game drops unknown channels.
     */
    @SuppressWarnings("unchecked")
    public static void receive(final ServerPlayer player, final CustomPacketPayload payload) {
        final CustomPacketPayload received = PayloadTypeRegistry.serverboundPlay().transfer(payload, player.level().registryAccess());
        // The cast holds because registerGlobalReceiver stores each handler under its own type's id.
        final PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(received.type().id());
        if (handler != null) {
            player.level().getServer().execute(() -> handler.receive(received, new Context(player)));
        }
    }

    /** Handles one serverbound payload type. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Who sent a received payload. */
    public record Context(ServerPlayer player) {
    }

    /** The client stand-in's side of {@link #send}. */
    @FunctionalInterface
    public interface ClientDelivery {
        void deliver(ServerPlayer player, CustomPacketPayload payload);
    }
}
