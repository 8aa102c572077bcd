package com.valsalor.sgcraft.mod.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A payload of SGCraft's own: it writes itself, and is read back by the constructor that
 * {@link SGNetwork} is given when the packet is declared.
 */
public interface SGPacket extends CustomPacketPayload {

    /** Writes the fields in the order the payload's buffer constructor reads them. */
    void write(FriendlyByteBuf buf);

    /**
     * Reads a list written by {@link #writeList}: a var-int count, then that many elements.
     */
    static <T> List<T> readList(final FriendlyByteBuf buf, final Function<FriendlyByteBuf, T> reader) {
        // A count of zero or below reads no elements and gives an empty list.
        final int count = buf.readVarInt();
        // Not presized from the count: a count the buffer can't back fails on the reads below
        // rather than allocating up front.
        final List<T> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The reader must take exactly what the writer put. Otherwise every later element and
            // field is read from the wrong place.
            list.add(reader.apply(buf));
        }
        return list;
    }

    /** Writes a var-int count, then each element with {@code writer}. */
    static <T> void writeList(final FriendlyByteBuf buf, final Collection<? extends T> list,
            final BiConsumer<FriendlyByteBuf, T> writer) {
        // The count comes from size() before any element is written. The collection must not
        // change during the loop, or the count and the elements disagree.
        buf.writeVarInt(list.size());
        for (final T element : list) {
            writer.accept(buf, element);
        }
    }
}
