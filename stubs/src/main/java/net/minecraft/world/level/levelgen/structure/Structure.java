// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A kind of structure (a temple, a village, ...), registered by id. The stand-in generates none itself. */
public abstract class Structure {

    /**
     * Generates a start of this structure at a chunk: its pieces are laid out, then built into the
     * start. This is where the mod's structure mixin adds a gate, before the pieces are built.
     */
    public StructureStart generate(final Holder<Structure> structure, final ChunkGenerator chunkGenerator, final RandomState randomState,
            final StructureTemplateManager structureTemplateManager, final long seed, final ChunkPos chunkPos,
            final LevelHeightAccessor heightAccessor) {
        final WorldgenRandom random = new WorldgenRandom(RandomSource.create());
        // The game seeds a start with setLargeFeatureSeed over a legacy random, so layouts here
        // differ.
        random.setDecorationSeed(seed, chunkPos.getMinBlockX(), chunkPos.getMinBlockZ());
        final GenerationContext context = new GenerationContext(chunkGenerator, randomState, structureTemplateManager, random, heightAccessor);
        final StructurePiecesBuilder builder = new StructurePiecesBuilder();
        this.generatePieces(builder, context);
        return new StructureStart(chunkPos, builder.build());
    }

    /** Lays out this structure's pieces for one start; each kind of structure has its own. */
    protected abstract void generatePieces(StructurePiecesBuilder builder, GenerationContext context);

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
