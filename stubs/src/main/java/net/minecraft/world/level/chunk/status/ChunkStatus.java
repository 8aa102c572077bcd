// Stand-in for Minecraft's net.minecraft.world.level.chunk.status.ChunkStatus: only the members the mod calls.
package net.minecraft.world.level.chunk.status;

/** How far a chunk's generation has got; the stand-in's chunks are always whole. */
public final class ChunkStatus {

    /** A chunk that is fully generated and in play. */
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {
    }
}
