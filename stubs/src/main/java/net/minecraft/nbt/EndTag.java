// Stand-in for Minecraft's net.minecraft.nbt.EndTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The empty tag: no payload; it ends a compound in the binary format and is the "nothing" of {@link NbtOps}. */
public final class EndTag implements Tag {

    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public void write(final DataOutput out) {
    }
}
