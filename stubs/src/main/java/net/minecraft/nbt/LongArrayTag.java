// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** A tag holding an array of longs. */
public final class LongArrayTag implements Tag {

    private final long[] data;

    public LongArrayTag(final long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return this.data;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(this.data.clone());
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(this.data.length);
        for (final long value : this.data) {
            out.writeLong(value);
        }
    }

    /**
     * With no toString it prints as a class name and hash, unlike the game's SNBT text.
     */
    @Override
    public boolean equals(final Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(tag.data, this.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }
}
