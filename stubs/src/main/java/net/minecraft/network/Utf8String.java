// Stand-in for Minecraft's net.minecraft.network.Utf8String: only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Text as a var-int byte count, then its UTF-8 bytes; at most {@code maxLength} characters. */
public final class Utf8String {

    private Utf8String() {
    }

    /**
     * Text that is too long throws IllegalStateException here; Minecraft throws Netty's
     * DecoderException, and EncoderException from write.
     */
    public static String read(final ByteBuf buf, final int maxLength) {
        final int bytes = VarInt.read(buf);
        if (bytes > maxLength * 3) {
            throw new IllegalStateException("String of " + bytes + " bytes is longer than " + maxLength + " characters allow");
        }
        final String text = buf.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new IllegalStateException("String of " + text.length() + " characters is longer than " + maxLength);
        }
        return text;
    }

    public static void write(final ByteBuf buf, final CharSequence text, final int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalStateException("String of " + text.length() + " characters is longer than " + maxLength);
        }
        final byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
