// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

/** What a block entity renderer took from its block entity for one frame, so drawing never reads it. */
public class BlockEntityRenderState {

    public BlockPos blockPos = BlockPos.ZERO;
    /** Picks the renderer that draws this state. */
    public @Nullable BlockEntityType<?> blockEntityType;
    /** Packed block and sky light; full brightness when the block entity has no level. */
    public int lightCoords = 0xF000F0;

    /** Fills the shared fields from the block entity. */
    public static void extractBase(final BlockEntity blockEntity, final BlockEntityRenderState state) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockEntityType = blockEntity.getType();
        final Level level = blockEntity.getLevel();
        state.lightCoords = level == null ? 0xF000F0 : LightCoordsUtil.getLightCoords(level, state.blockPos);
    }
}
