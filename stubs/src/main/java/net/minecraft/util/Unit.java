// Stand-in for Minecraft's net.minecraft.util.Unit: only the members the mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Map;

import net.minecraft.network.codec.StreamCodec;

/** A value with no content, for flags such as a marker data component. */
public enum Unit {
    INSTANCE;

    /** Saved as an empty map. */
    public static final Codec<Unit> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING).xmap(map -> INSTANCE, unit -> Map.of());

    /** Sends nothing. */
    public static final StreamCodec<ByteBuf, Unit> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Unit decode(final ByteBuf buf) {
            return INSTANCE;
        }

        @Override
        public void encode(final ByteBuf buf, final Unit unit) {
        }
    };
}
