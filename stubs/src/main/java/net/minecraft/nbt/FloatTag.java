// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A tag holding one float. */
public record FloatTag(float value) implements NumericTag {

    public static FloatTag valueOf(final float value) {
        // Allocates; the game reuses one zero tag.
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeFloat(this.value);
    }

    @Override
    public Number box() {
        return this.value;
    }
}
