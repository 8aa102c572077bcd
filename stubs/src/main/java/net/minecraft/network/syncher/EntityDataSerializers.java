// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The kinds of synced values, each with the network id a data value names it by. */
public final class EntityDataSerializers {

    private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();

    /**
     * Ids count from 0 in this order, so BOOLEAN is 0 here; Minecraft registers more kinds, so its
     * ids differ.
     */
    public static final EntityDataSerializer<Boolean> BOOLEAN = register(EntityDataSerializer.forValueType(ByteBufCodecs.BOOL));
    public static final EntityDataSerializer<Integer> INT = register(EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT));
    public static final EntityDataSerializer<Long> LONG = register(EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG));
    public static final EntityDataSerializer<Float> FLOAT = register(EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT));
    public static final EntityDataSerializer<String> STRING = register(EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8));
    public static final EntityDataSerializer<Direction> DIRECTION = register(EntityDataSerializer.forValueType(
            StreamCodec.<FriendlyByteBuf, Direction>of(FriendlyByteBuf::writeEnum, buf -> buf.readEnum(Direction.class))));
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = register(
            EntityDataSerializer.forValueType(ByteBufCodecs.optional(BlockPos.STREAM_CODEC)));

    private EntityDataSerializers() {
    }

    private static <T> EntityDataSerializer<T> register(final EntityDataSerializer<T> serializer) {
        SERIALIZERS.add(serializer);
        return serializer;
    }

    /** The serializer with this network id, or null. */
    public static EntityDataSerializer<?> getSerializer(final int id) {
        return id >= 0 && id < SERIALIZERS.size() ? SERIALIZERS.get(id) : null;
    }

    /** The network id of a serializer, or -1 for one never registered. */
    public static int getSerializedId(final EntityDataSerializer<?> serializer) {
        return SERIALIZERS.indexOf(serializer);
    }
}
