// Stand-in for Minecraft's net.minecraft.server.level.ChunkHolder: the target type of the mod's chunk-holder mixin.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LightLayer;

/**
 * What the server keeps for a loaded chunk. The stand-in keeps its chunks in memory without
 * holders; the type is here for the mod's mixin, which the stand-in does not apply.
 */
public class ChunkHolder extends GenerationChunkHolder {

    private final LevelHeightAccessor levelHeightAccessor;

    public ChunkHolder(final ChunkPos pos, final LevelHeightAccessor levelHeightAccessor) {
        super(pos);
        this.levelHeightAccessor = levelHeightAccessor;
    }

    /**
     * The light of one section of the chunk changed, to be sent to those who see it. False when
     * the section lies outside the level's light sections (one beyond its sections each way).
     */
    public boolean sectionLightChanged(final LightLayer layer, final int chunkY) {
        // Only the range check: unlike the game, nothing is marked to send.
        return chunkY >= this.levelHeightAccessor.getMinSectionY() - 1 && chunkY <= this.levelHeightAccessor.getMaxSectionY() + 1;
    }
}
