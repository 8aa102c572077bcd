// Stand-in for Minecraft's net.minecraft.server.level.ChunkHolder: the target type of the mod's chunk-holder mixin.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

/**
 * What the server keeps for a loaded chunk. The stand-in keeps its chunks in memory without
 * holders; the type is here for the mod's mixin, which the stand-in does not apply.
 */
public class ChunkHolder extends GenerationChunkHolder {

    public ChunkHolder(final ChunkPos pos) {
        super(pos);
    }
}
