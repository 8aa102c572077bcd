// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos: only the members the mod calls.
package net.minecraft.world.level;

/** The position of a 16x16 column of blocks. */
public record ChunkPos(int x, int z) {
}
