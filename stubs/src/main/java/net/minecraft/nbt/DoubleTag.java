// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A tag holding one double. */
public record DoubleTag(double value) implements NumericTag {

    public static DoubleTag valueOf(final double value) {
        // Allocates; the game reuses one zero tag.
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeDouble(this.value);
    }

    @Override
    public Number box() {
        return this.value;
    }
}
