// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A tag holding one byte. */
public record ByteTag(byte value) implements NumericTag {

    public static ByteTag valueOf(final byte value) {
        // Allocates; the game reuses cached tags.
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeByte(this.value);
    }

    @Override
    public Number box() {
        return this.value;
    }
}
