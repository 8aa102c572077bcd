// Stand-in for Minecraft's net.minecraft.server.level.ColumnPos: only the members the mod and the stand-in use.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

/** A column of blocks: an x and a z. */
public record ColumnPos(int x, int z) {

    public ChunkPos toChunkPos() {
        return new ChunkPos(this.x >> 4, this.z >> 4);
    }
}
