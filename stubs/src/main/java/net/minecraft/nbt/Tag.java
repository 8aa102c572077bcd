// Stand-in for Minecraft's net.minecraft.nbt.Tag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** A value in the game's named binary tag format. */
public interface Tag {

    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_LONG_ARRAY = 12;

    /** The type byte that comes before this tag's payload in the binary format. */
    byte getId();

    Tag copy();

    /** Writes the payload, without the type byte. */
    void write(DataOutput out) throws IOException;

    /** How many bytes the payload takes in the binary format. */
    default int sizeInBytes() {
        // Counts the bytes the payload would take when written, unlike the game, whose tags report
        // fixed per-type memory estimates.
        final int[] count = new int[1];
        try {
            this.write(new DataOutputStream(new OutputStream() {
                @Override
                public void write(final int b) {
                    count[0]++;
                }

                @Override
                public void write(final byte[] b, final int off, final int len) {
                    count[0] += len;
                }
            }));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return count[0];
    }
}
