/*
 * Places naquadah ore into one chunk in two independent random passes and counts the blocks it
 * changes. place first asks the shared settings whether the current dimension is allowed, then
 * hands the chunk, random source, world bottom and sea level to generate. The first pass scans
 * random columns for replaceable blocks with lava directly above, and the second picks random
 * spots a little above the bottom. Both passes call node, which fills a small randomly sized box
 * clipped to the chunk, writing the configured state only where the replaceable predicate accepts
 * the block.
 */
package com.valsalor.sgcraft.mod.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Places naquadah ore nodes in a chunk, both beneath lava and isolated near the bottom of the world.
 */
public record NaquadahOreFeature(BlockState state, BlockPredicate replaceable) implements Feature<NaquadahOreFeature> {

    public static final MapCodec<NaquadahOreFeature> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        BlockState.CODEC.fieldOf("state").forGetter(NaquadahOreFeature::state),
        BlockPredicate.CODEC.fieldOf("replaceable").forGetter(NaquadahOreFeature::replaceable)).apply(instance, NaquadahOreFeature::new));

    /**
     * Isolated nodes start 16 blocks above the bottom and spread over 16 more, so with a bottom of
     * -64 their y ranges from -48 to -33.
     */
    private static final int ISOLATED_ABOVE_BOTTOM = 16;
    private static final int ISOLATED_SPREAD = 16;
    /**
     * Sends the change to clients and skips neighbour shape updates during generation.
     */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    @Override
    public MapCodec<NaquadahOreFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(final WorldGenLevel level, final ChunkGenerator chunkGenerator, final RandomSource random, final BlockPos origin) {
        final NaquadahOreSettings settings = NaquadahOre.settings();
        // A disallowed dimension places nothing and reports false to the caller.
        if (!settings.generatesIn(level.getLevel().dimension())) {
            return false;
        }

        // The block count from generate is discarded, so the feature reports true for any allowed
        // dimension even when nothing was placed.
        generate(level, ChunkPos.containing(origin), random, settings, level.getMinY(), chunkGenerator.getSeaLevel());
        return true;
    }

    public int generate(
        final WorldGenLevel level,
        final ChunkPos chunk,
        final RandomSource random,
        final NaquadahOreSettings settings,
        final int bottom,
        final int seaLevel
    ) {
        int placed = 0;

        // Under lava: scan random columns up to sea level for replaceable blocks with lava directly above
        if (settings.maxNodesUnderLava() > 0 && odds(random, settings.genUnderLavaOdds())) {
            // Picks between 1 and maxNodesUnderLava columns; the guard above keeps the nextInt
            // bound positive.
            final int columns = random.nextInt(settings.maxNodesUnderLava()) + 1;
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            final BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();

            for (int i = 0; i < columns; i++) {
                final int x = random.nextInt(16);
                final int z = random.nextInt(16);
                // Every height from just above the bottom up to sea level is tried, so one column
                // can grow several nodes where lava sits on more than one replaceable block.
                for (int y = bottom + 1; y <= seaLevel; y++) {
                    pos.set(chunk.getBlockX(x), y, chunk.getBlockZ(z));
                    above.setWithOffset(pos, 0, 1, 0);
                    if (level.getFluidState(above).is(FluidTags.LAVA) && replaceable.test(level, pos)) {
                        // A 3x1x3 box keeps under-lava nodes to a single flat layer, since dy is
                        // always 0.
                        placed += node(level, chunk, random, x, y, z, 3, 1, 3);
                    }
                }
            }
        }

        // Isolated: small nodes at random replaceable positions a little above the world's bottom
        if (settings.maxIsolatedNodes() > 0 && odds(random, settings.genIsolatedOdds())) {
            final int nodes = random.nextInt(settings.maxIsolatedNodes()) + 1;
            for (int i = 0; i < nodes; i++) {
                final int x = random.nextInt(16);
                // nextInt(ISOLATED_SPREAD) gives 0 to 15, added to the fixed lift above the
                // bottom.
                final int y = bottom + ISOLATED_ABOVE_BOTTOM + random.nextInt(ISOLATED_SPREAD);
                final int z = random.nextInt(16);
                if (replaceable.test(level, chunk.getBlockAt(x, y, z))) {
                    // The start block must be replaceable; the 2x2x2 box can still end up with
                    // fewer blocks where neighbours fail the predicate.
                    placed += node(level, chunk, random, x, y, z, 2, 2, 2);
                }
            }
        }

        return placed;
    }

    private static boolean odds(final RandomSource random, final int n) {
        // An n of 0 or less disables a pass, 1 always passes, and 4 passes one chunk in four on
        // average.
        return n > 0 && random.nextInt(n) == 0;
    }

    private int node(
        final WorldGenLevel level,
        final ChunkPos chunk,
        final RandomSource random,
        final int x,
        final int y,
        final int z,
        final int sizeX,
        final int sizeY,
        final int sizeZ
    ) {
        // Each offset is 0 to size-1 and the loops include the end, so a side is 1 to size blocks
        // long; a size of 3 gives widths of 1, 2 or 3.
        final int dx = random.nextInt(sizeX);
        final int dy = random.nextInt(sizeY);
        final int dz = random.nextInt(sizeZ);
        int placed = 0;

        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Stopping at 16 keeps the box inside this chunk's local coordinates, so a node started
        // near an edge is cut short instead of spilling into a neighbour.
        for (int i = x; i <= x + dx && i < 16; i++) {
            // Heights are capped at the level's top so a node starting near the ceiling stays
            // within the world.
            for (int j = y; j <= y + dy && j <= level.getMaxY(); j++) {
                for (int k = z; k <= z + dz && k < 16; k++) {
                    pos.set(chunk.getBlockX(i), j, chunk.getBlockZ(k));
                    // Count only blocks that actually change
                    if (!level.getBlockState(pos).equals(state) && replaceable.test(level, pos)) {
                        level.setBlock(pos, state, FLAGS);
                        placed++;
                    }
                }
            }
        }
        return placed;
    }
}
