// Stand-in for Minecraft's net.minecraft.nbt.Tag: only the members the mod calls.
package net.minecraft.nbt;

/** A value in the game's named binary tag format. */
public interface Tag {

    Tag copy();
}
