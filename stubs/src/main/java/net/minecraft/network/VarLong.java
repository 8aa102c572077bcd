// Stand-in for Minecraft's net.minecraft.network.VarLong: only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** A long in one to ten bytes, written as {@link VarInt} writes an int. */
public final class VarLong {

    private static final int MAX_BYTES = 10;

    private VarLong() {
    }

    public static long read(final ByteBuf buf) {
        long value = 0;
        for (int i = 0; i < MAX_BYTES; i++) {
            final byte b = buf.readByte();
            value |= (long) (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public static ByteBuf write(final ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }
}
