package com.valsalor.sgcraft.gate;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.gate.GateShape;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/** A standing gate's ring, built block by block as a player builds one. */
final class Ring {

    private Ring() {
    }

    /**
     * The player, standing three blocks in front facing south, places the base at {@code base},
     * then each ring block, bottom row first, so the gate faces north.
     */
    static void build(final BlockPos base) {
        // A yaw of 0 faces south. Standing three blocks north, the player faces the base.
        Play.look(0.0F, 0.0F);
        Play.tp(base.offset(0, 0, -3));
        Play.useWith(new ItemStack(SGBlocks.STARGATE_BASE), base);
        for (final BlockPos pos : cells(base)) {
            // cellAt takes the block's offset from the base: the column east-west, the row up.
            Play.useWith(new ItemStack(GateShape.STANDARD.cellAt(pos.getX() - base.getX(), pos.getY() - base.getY()) == GateShape.CHEVRON
                    ? SGBlocks.STARGATE_CHEVRON : SGBlocks.STARGATE_RING), pos);
        }
    }

    /** The ring's cells of a standing gate facing north, whose plane runs east-west through the base. */
    static List<BlockPos> cells(final BlockPos base) {
        final List<BlockPos> cells = new ArrayList<>();
        for (int row = 0; row < GateShape.STANDARD.height(); row++) {
            for (int col = -GateShape.STANDARD.radius(); col <= GateShape.STANDARD.radius(); col++) {
                // The base's own cell is skipped, since it is placed first, and so are the empty
                // cells of the opening. Rows run upward from the base.
                if ((col != 0 || row != 0) && GateShape.STANDARD.cellAt(col, row) != GateShape.EMPTY) {
                    cells.add(base.offset(col, row, 0));
                }
            }
        }
        return cells;
    }
}
