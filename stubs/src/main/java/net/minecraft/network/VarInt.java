// Stand-in for Minecraft's net.minecraft.network.VarInt: only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** An int in one to five bytes: seven bits a byte, low bits first, the top bit saying more follow. */
public final class VarInt {

    private static final int MAX_BYTES = 5;

    private VarInt() {
    }

    public static int read(final ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < MAX_BYTES; i++) {
            final byte b = buf.readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public static ByteBuf write(final ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
