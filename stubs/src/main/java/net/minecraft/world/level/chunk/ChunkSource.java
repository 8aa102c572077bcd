// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource: only the members the mod and the stand-in use.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.Collection;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Where a level's chunks live. The stand-in keeps every chunk in memory: a chunk is made the
 * first time it is asked for and stays loaded from then on.
 */
public abstract class ChunkSource {

    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectLinkedOpenHashMap<>();

    public abstract Level getLevel();

    /** The chunk at chunk coordinates {@code x}, {@code z}; every chunk counts as loaded. */
    public LevelChunk getChunkNow(final int x, final int z) {
        final long key = ChunkPos.pack(x, z);
        LevelChunk chunk = this.chunks.get(key);
        // Never null here: the stub makes the chunk, where the game returns null for an unloaded
        // one.
        if (chunk == null) {
            chunk = new LevelChunk(getLevel(), new ChunkPos(x, z));
            this.chunks.put(key, chunk);
            onChunkLoad(chunk);
        }
        return chunk;
    }

    /** The chunks made so far, oldest first. */
    public Collection<LevelChunk> loadedChunks() {
        return this.chunks.values();
    }

    /** Called once for each chunk, right after it was made. */
    protected void onChunkLoad(final LevelChunk chunk) {
    }
}
