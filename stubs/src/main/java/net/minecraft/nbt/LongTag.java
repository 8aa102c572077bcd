// Stand-in for Minecraft's net.minecraft.nbt.LongTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A tag holding one long. */
public record LongTag(long value) implements NumericTag {

    public static LongTag valueOf(final long value) {
        // Allocates; the game caches small values.
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeLong(this.value);
    }

    @Override
    public Number box() {
        return this.value;
    }
}
