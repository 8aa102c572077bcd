// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockStateModel: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.block.model;

import java.util.List;

import net.minecraft.util.RandomSource;

/** The baked model of a block state, which picks its parts (and random variants) per block. */
@FunctionalInterface
public interface BlockStateModel {

    void collectParts(RandomSource random, List<BlockModelPart> parts);
}
