/*
 * Keeps the upstream and downstream packet declarations and a map of client handlers, and moves
 * payloads between server and client. SGPayloads fills the two declaration lists through
 * serverbound and clientbound the first time either list accessor is called, and the accessors
 * hand out copies. Each upstream handler is wrapped so it runs as a server-tick task. Downstream
 * payloads reach their client code through handleOnClient, looked up by payload type. All sending
 * goes through send, which asks Platform whether the player can receive the type before writing to
 * the connection.
 */
package com.valsalor.sgcraft.mod.network;

import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Packet registry and dispatch.
 */
public final class SGNetwork {

    /** The wire version. */
    public static final String VERSION = "1";

    /**
     * The handler stored here is the tick-deferring wrapper built in serverbound, not the handler
     * the caller passed in.
     */
    public record Serverbound<T extends CustomPacketPayload>(
        CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        BiConsumer<ServerPlayer, T> handler
    ) {}

    public record Clientbound<T extends CustomPacketPayload>(
        CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec
    ) {}

    private static final List<Serverbound<?>> SERVERBOUND = new ArrayList<>();
    private static final List<Clientbound<?>> CLIENTBOUND = new ArrayList<>();
    /**
     * Registering again for the same type replaces the earlier handler.
     */
    private static final Map<CustomPacketPayload.Type<?>, Consumer<?>> CLIENT_HANDLERS =
        new ConcurrentHashMap<>();

    private SGNetwork() {}

    /** Declares an upstream packet carrying a structured payload. */
    public static <T extends SGPacket> void serverbound(
        final CustomPacketPayload.Type<T> type,
        final Function<FriendlyByteBuf, T> reader,
        final BiConsumer<ServerPlayer, T> handler
    ) {
        // The wrapper is what the platform calls with the decoded payload, and it only schedules
        // the real handler.
        SERVERBOUND.add(new Serverbound<>(type, codec(reader), (player, payload) -> onServerTick(player, payload, handler)));
    }

    // Runs the handler on the next server tick, or at once when no server is running. Players who
    // have disconnected by then are skipped, and handler failures are logged.
    private static <T> void onServerTick(
        final ServerPlayer player, final T payload, final BiConsumer<ServerPlayer, T> handler
    ) {
        // One task object serves both the queued and the inline path, so the disconnect check and
        // error logging apply either way.
        final Runnable task = () -> {
            if (player.hasDisconnected()) {
                return;
            }
            try {
                handler.accept(player, payload);
            } catch (final RuntimeException e) {
                SGCraft.LOG.error("Failed to handle a packet from {}", player.getName().getString(), e);
            }
        };
        SGServer.current().ifPresentOrElse(server -> server.nextTick(task), task);
    }

    /** Declares a downstream packet carrying a structured payload. */
    public static <T extends SGPacket> void clientbound(
        final CustomPacketPayload.Type<T> type,
        final Function<FriendlyByteBuf, T> reader
    ) {
        CLIENTBOUND.add(new Clientbound<>(type, codec(reader)));
    }

    private static <T extends SGPacket> StreamCodec<FriendlyByteBuf, T> codec(final Function<FriendlyByteBuf, T> reader) {
        // Encoding uses the payload's own write method and decoding uses the given reader, so each
        // reader must consume fields in exactly the order write produces them.
        return StreamCodec.ofMember(
            (packet, buffer) -> packet.write(buffer),
            reader::apply
        );
    }

    public static List<Serverbound<?>> serverbound() {
        // Runs the one-time declaration before copying, so the copy holds every declared type
        // whichever accessor is called first.
        SGPayloads.declare();
        return List.copyOf(SERVERBOUND);
    }

    public static List<Clientbound<?>> clientbound() {
        SGPayloads.declare();
        return List.copyOf(CLIENTBOUND);
    }

    /** Registers the client-side handler for a downstream packet. */
    public static <T extends CustomPacketPayload> void onClient(
        final CustomPacketPayload.Type<T> type,
        final Consumer<T> handler
    ) {
        CLIENT_HANDLERS.put(type, handler);
    }

    /** Dispatches a downstream packet to its registered client handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handleOnClient(final T payload) {
        // The unchecked cast holds because onClient's signature ties each stored handler to the
        // payload type used as its key.
        final Consumer<T> handler = (Consumer<T>) CLIENT_HANDLERS.get(payload.type());
        // An unregistered type is logged and the payload dropped rather than thrown.
        if (handler == null) {
            SGCraft.LOG.warn("SGCraft has no client handler for the packet {}", payload.type().id());
            return;
        }

        handler.accept(payload);
    }

    /** Sends a packet to every player watching the entity's chunk, and to the entity itself if it is a player. */
    public static void sendNear(final Entity entity, final CustomPacketPayload payload) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Passing false requests every player tracking the chunk, not only those at the edge of
        // their view distance.
        final List<ServerPlayer> near = level.getChunkSource().chunkMap.getPlayers(entity.chunkPosition(), false);
        for (final ServerPlayer player : near) {
            send(player, payload);
        }
        // Reaches a player entity that the chunk map does not list, and the contains check
        // prevents a second copy to a player already sent one.
        if (entity instanceof ServerPlayer self && !near.contains(self)) {
            send(self, payload);
        }
    }

    public static void send(final ServerPlayer player, final CustomPacketPayload payload) {
        // A player whose client cannot take this payload type is skipped silently.
        if (Platform.get().canSend(player, payload.type())) {
            player.connection.send(new ClientboundCustomPayloadPacket(payload));
        }
    }
}
