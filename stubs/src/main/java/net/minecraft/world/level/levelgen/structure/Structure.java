// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A kind of structure (a temple, a village, ...), registered by id. The stand-in generates none itself. */
public abstract class Structure {

    /**
     * What generating one structure start has at hand.
     *
     * @param chunkGenerator           the level's generator, which knows the ground heights
     * @param randomState              the level's noise, handed to the generator
     * @param structureTemplateManager the templates pieces are built from
     * @param random                   the start's random, seeded for its chunk
     * @param heightAccessor           the level's height limits
     */
    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState,
            StructureTemplateManager structureTemplateManager, WorldgenRandom random, LevelHeightAccessor heightAccessor) {
    }
}
