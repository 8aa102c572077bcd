package com.valsalor.sgcraft.mod.zpm;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** A small chance for a ruin to hold a Zero Point Module in a chest. */
public final class ZpmChests {

    // Where the chest column sits relative to the base: forward along the facing, then to the side.
    private static final int FRONT = 2;
    /**
     * Example: facing north, the column is two blocks north and four east of the base.
     */
    private static final int SIDE = 4;

    private ZpmChests() {}

    /** Possibly places a chest containing a full ZPM at a ruin; returns whether one was placed. */
    public static boolean roll(final ServerLevel level, final BlockPos base, final Direction facing) {
        final ZpmSettings settings = ZpmSettings.current();
        // chestChance is a percentage: 0 never places and 100 or more always does.
        if (level.getRandom().nextInt(100) >= settings.chestChance()) return false;

        final BlockPos column = base.relative(facing, FRONT).relative(facing.getClockWise(), SIDE);
        // Tries one above the column, then level, then one below; the first replaceable spot on a
        // sturdy top face gets the chest.
        for (int dy = 1; dy >= -1; dy--) {
            final BlockPos at = column.above(dy);
            if (!level.getBlockState(at).canBeReplaced() || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) continue;
            // Flag 3 updates neighbours and notifies clients. The chest faces the facing turned
            // counterclockwise.
            level.setBlock(at, Blocks.CHEST.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing.getCounterClockWise()).setValue(ChestBlock.WATERLOGGED, false), Block.UPDATE_ALL);
            if (level.getBlockEntity(at) instanceof ChestBlockEntity chest) {
                // One full module lands in a random slot; taintedChance is a percentage roll made
                // when the module is created.
                chest.setItem(level.getRandom().nextInt(chest.getContainerSize()), ZpmItem.full(level.getRandom().nextInt(100) < settings.taintedChance()));
                return true;
            }
        }
        // No spot in the column fit, so nothing was placed even though the chance roll passed.
        return false;
    }
}
