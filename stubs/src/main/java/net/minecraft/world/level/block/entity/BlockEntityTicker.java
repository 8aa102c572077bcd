// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityTicker: only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The per-tick work of a block entity, as its block's {@code getTicker} hands it to the level. */
@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {

    void tick(Level level, BlockPos pos, BlockState state, T blockEntity);
}
