// Stand-in for Minecraft's net.minecraft.nbt.StringTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A tag holding text; written as modified UTF-8, as {@link DataOutput#writeUTF} does. */
public record StringTag(String value) implements Tag {

    public static StringTag valueOf(final String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeUTF(this.value);
    }
}
