// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry: only the members the mod calls, plus the in-process wire.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The codecs of the custom payloads of the play phase, one registry per direction. */
public final class PayloadTypeRegistry {

    private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();

    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {
    }

    /** Payloads a client sends to the server. */
    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /** Payloads the server sends to a client. */
    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> void register(final CustomPacketPayload.Type<T> type,
                                                         final StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // A second codec for one id replaces the first here; Fabric API throws instead.
        this.codecs.put(type.id(), codec);
    }

    /** Stand-in plumbing: whether {@code type} has a codec in this direction. */
    public boolean has(final CustomPacketPayload.Type<?> type) {
        return this.codecs.containsKey(type.id());
    }

    /**
     * Stand-in plumbing, the in-process wire: writes {@code payload} with its registered codec into a
     * netty buffer and reads a new payload back from it, as the far side of a connection would.
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T transfer(final T payload, final RegistryAccess registries) {
        // The cast holds because register stores each codec under the id of the type it reads.
        final StreamCodec<? super RegistryFriendlyByteBuf, T> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, T>) this.codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("No codec registered for the payload " + payload.type().id());
        }
        final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        codec.encode(buffer, payload);
        final T received = codec.decode(buffer);
        // As the game's decoder does, bytes left over mean the reader and the writer disagree.
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        return received;
    }
}
