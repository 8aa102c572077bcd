// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockAndTintGetter: only the members the mod uses.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;

/** Blocks as the client draws them: with light, side shading and biome tints. */
public interface BlockAndTintGetter extends BlockAndLightGetter {

    /** How the sides of blocks are shaded. */
    CardinalLighting cardinalLighting();

    /** The tint {@code resolver} picks for the block at {@code pos}, as ARGB. */
    int getBlockTint(BlockPos pos, ColorResolver resolver);
}
