// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: only the members the mod calls.
package net.minecraft.nbt;

/** A tag that holds one number; the typed getters of {@link CompoundTag} read any kind as any other. */
public interface NumericTag extends Tag {

    Number box();
}
