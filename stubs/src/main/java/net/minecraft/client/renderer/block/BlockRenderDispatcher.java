// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Tessellates blocks and fluids into vertex buffers. The stand-in loads no block models and draws
 * nothing, so every model has no parts and nothing is written.
 */
public class BlockRenderDispatcher {

    /** The model of every block state: no parts. */
    private static final BlockStateModel EMPTY = (random, parts) -> {
    };

    public BlockStateModel getBlockModel(final BlockState state) {
        return EMPTY;
    }

    /** Writes the block's model parts into {@code buffer}, culling faces hidden by neighbours when {@code checkSides}. */
    public void renderBatched(final BlockState state, final BlockPos pos, final BlockAndTintGetter level, final PoseStack poseStack, final VertexConsumer buffer, final boolean checkSides, final List<BlockModelPart> parts) {
    }

    /** Writes the fluid's surface and sides into {@code buffer}. */
    public void renderLiquid(final BlockPos pos, final BlockAndTintGetter level, final VertexConsumer buffer, final BlockState blockState, final FluidState fluidState) {
    }
}
