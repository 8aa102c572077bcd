// Stand-in for Minecraft's net.minecraft.nbt.IntTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A tag holding one int. */
public record IntTag(int value) implements NumericTag {

    public static IntTag valueOf(final int value) {
        // Allocates; the game caches small values.
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(this.value);
    }

    @Override
    public Number box() {
        return this.value;
    }
}
