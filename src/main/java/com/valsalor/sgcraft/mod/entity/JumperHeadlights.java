package com.valsalor.sgcraft.mod.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/// The light blocks a jumper has placed, remembered by position so they can be taken away again.
final class JumperHeadlights {

    private final Set<BlockPos> placed = new HashSet<>();

    /// @return the cells it lit
    List<BlockPos> placed() {
        // A copy, so callers can't change the remembered set.
        return new ArrayList<>(this.placed);
    }

    /// @return whether any placed lights are still remembered
    boolean any() {
        return !this.placed.isEmpty();
    }

    /// Remember lights placed earlier, such as ones read back from a save.
    ///
    /// @param lights the cells that were lit
    void remember(final List<BlockPos> lights) {
        // A set, so remembering the same cell twice keeps one entry.
        this.placed.addAll(lights);
    }

    /// Take away the remembered lights in loaded chunks, leaving water where a light was
    /// waterlogged. Lights in unloaded chunks stay remembered.
    ///
    /// @param level the level they were placed in
    void clear(final ServerLevel level) {
        this.placed.removeIf(pos -> {
            if (!level.isLoaded(pos)) {
                return false;
            }
            final BlockState state = level.getBlockState(pos);
            // Only a light block is removed; if a player replaced it with something else, that
            // block is kept, and the cell is still forgotten.
            if (state.is(Blocks.LIGHT)) {
                // The waterlogged flag turns the cell back into a water source rather than air.
                level.setBlock(pos, state.getValue(BlockStateProperties.WATERLOGGED)
                        ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                        : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // A loaded cell is forgotten whether or not a light was still there.
            return true;
        });
    }
}
