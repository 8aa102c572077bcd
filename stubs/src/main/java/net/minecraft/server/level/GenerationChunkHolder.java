// Stand-in for Minecraft's net.minecraft.server.level.GenerationChunkHolder: the superclass the mod's chunk-holder mixin extends.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

/** What the server keeps for one chunk position while the chunk is made and loaded. */
public abstract class GenerationChunkHolder {

    private final ChunkPos pos;

    protected GenerationChunkHolder(final ChunkPos pos) {
        this.pos = pos;
    }

    public final ChunkPos getPos() {
        return this.pos;
    }
}
