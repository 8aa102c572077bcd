// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A level as block hooks change it. */
public interface LevelAccessor extends LevelReader, ScheduledTickAccess {

    RandomSource getRandom();

    /** Stores {@code state} at {@code pos} with the game's update {@code flags}; false if nothing changed. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    /** Breaks the block at {@code pos}, leaving air or the fluid it held. */
    boolean destroyBlock(BlockPos pos, boolean drop);
}
