// Stand-in for Minecraft's net.minecraft.core.GlobalPos: only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A block position in a given world. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {

    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(GlobalPos::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(GlobalPos::pos)
    ).apply(instance, GlobalPos::of));

    /** The world's id as length-prefixed UTF-8, then the packed position. */
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public GlobalPos decode(final ByteBuf buf) {
            // The id length is a plain four-byte int with no cap, while the game writes
            // identifiers with a capped VarInt length, so only this stub reads these bytes back.
            final byte[] id = new byte[buf.readInt()];
            buf.readBytes(id);
            return of(ResourceKey.create(Registries.DIMENSION, Identifier.parse(new String(id, StandardCharsets.UTF_8))),
                    BlockPos.of(buf.readLong()));
        }

        @Override
        public void encode(final ByteBuf buf, final GlobalPos pos) {
            final byte[] id = pos.dimension().identifier().toString().getBytes(StandardCharsets.UTF_8);
            buf.writeInt(id.length);
            buf.writeBytes(id);
            buf.writeLong(pos.pos().asLong());
        }
    };

    public static GlobalPos of(final ResourceKey<Level> dimension, final BlockPos pos) {
        return new GlobalPos(dimension, pos.immutable());
    }

    @Override
    public String toString() {
        return this.dimension + " " + this.pos;
    }
}
