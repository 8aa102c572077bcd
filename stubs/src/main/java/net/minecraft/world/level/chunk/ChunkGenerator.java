// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator: only the members the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * What shapes a level's terrain. The stand-in's levels start as air and generate nothing, so the
 * generator only knows the level's sea level.
 */
public class ChunkGenerator {

    private final int seaLevel;

    public ChunkGenerator(final int seaLevel) {
        this.seaLevel = seaLevel;
    }

    public int getSeaLevel() {
        return this.seaLevel;
    }

    /** The y of the highest terrain block in the column; the generator makes no terrain, so one below the level. */
    public int getFirstOccupiedHeight(final int x, final int z, final Heightmap.Types type, final LevelHeightAccessor level,
            final RandomState random) {
        return level.getMinY() - 1;
    }
}
