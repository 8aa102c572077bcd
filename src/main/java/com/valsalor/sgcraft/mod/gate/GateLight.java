package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.RingBlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The lighting of a gate: its lit chevrons and the pulsing event horizon.
 */
public final class GateLight {

    public static final int CHEVRON = 12;
    public static final int HORIZON_TICKS = 4;
    /** The block update flags used when switching a chevron's light. */
    public static final int LIGHT_UPDATE = 18;

    private static final double HORIZON_SWING = 3.0;
    private static final double WAVE_TICKS = 40.0;
    private static final double WAVE_LENGTH = 4.0;
    private static final int SUPERGATE_SPACING = 3;
    private static final Map<GateShape, int[][]> CHEVRON_BLOCKS = new ConcurrentHashMap<>();

    private GateLight() {
    }

    /** Lights the merged chevron blocks matching the lit flags, and darkens the rest. */
    public static void showChevrons(Level level, GateFrame frame, boolean[] lit) {
        final int[][] blocks = chevronBlocks(frame.shape());
        for (int position = 0; position < blocks.length; position++) {
            boolean on = false;
            for (int other = 0; other < blocks.length; other++) {
                // chevrons that fall on the same block share its light
                on |= other < lit.length && lit[other] && blocks[other][0] == blocks[position][0]
                        && blocks[other][1] == blocks[position][1];
            }
            final BlockPos pos = frame.block(blocks[position][0], blocks[position][1], 0);
            // Unloaded chunks are skipped rather than loaded just to change their light.
            if (level.isLoaded(pos)) {
                final BlockState state = level.getBlockState(pos);
                if (state.getBlock() instanceof RingBlock && state.getValue(RingBlock.MERGED)
                        && state.getValue(RingBlock.LIT) != on) {
                    level.setBlock(pos, state.setValue(RingBlock.LIT, on), LIGHT_UPDATE);
                }
            }
        }
    }

    /**
     * The horizon light emitted by the cell at {@code (x, y)}: the configured level with a wave
     * running out from the centre, kept between 1 and 15. Zero where the cell gives no light or
     * the configured level is zero.
     */
    public static int horizon(GateShape shape, int x, int y, long time) {
        int level = level();
        if (level == 0 || !givesLight(shape, x, y)) {
            return 0;
        }
        // Distance is divided by scale so bigger gates show the same number of wave bands.
        final double distance = Math.hypot(x, y - shape.centerY()) / shape.scale();
        final long light = Math.round(level + HORIZON_SWING * wave(time, distance));
        // Clamped to 1 to 15; a swing of 3 on a level of 14 could otherwise reach 17.
        return (int) Math.max(1, Math.min(15, light));
    }

    /**
     * Whether the cell casts its own light. Every cell of a standard gate does; a supergate only
     * lights cells on a grid whose spacing grows with its radius.
     */
    public static boolean givesLight(GateShape shape, int x, int y) {
        if (!shape.isSupergate()) {
            return true;
        }
        // Spacing is at least 3, growing as radius over 3; a radius 30 supergate lights every 10th
        // cell.
        final int spacing = Math.max(SUPERGATE_SPACING, shape.radius() / 3);
        // floorMod keeps negative columns on the grid; offsetting by radius aligns rows with the
        // ring top.
        return Math.floorMod(x, spacing) == 0 && Math.floorMod(y - shape.radius(), spacing) == 0;
    }

    private static int level() {
        return SGServer.current()
                .map(server -> server.config().eventHorizonLight()).orElse(SGConfig.DEFAULTS.eventHorizonLight());
    }

    /** The horizon's wave at a time and distance from the centre, swinging between -1 and 1. */
    public static double wave(double time, double distance) {
        return Math.sin(Math.PI * 2 * (time / WAVE_TICKS - distance / WAVE_LENGTH));
    }

    /** For each chevron position, the ring cell nearest to its angle on the ring. */
    private static int[][] chevronBlocks(GateShape shape) {
        // Cached per shape, so the search over all cells runs once per shape.
        return CHEVRON_BLOCKS.computeIfAbsent(shape, key -> {
            final int[][] blocks = new int[ChevronOrder.POSITIONS][];
            for (int position = 0; position < ChevronOrder.POSITIONS; position++) {
                final double angle = Math.toRadians(ChevronOrder.angle(position));
                final double cx = shape.radius() * Math.cos(angle);
                final double cy = shape.centerY() + shape.radius() * Math.sin(angle);
                double best = Double.MAX_VALUE;
                for (int x = -shape.radius(); x <= shape.radius(); x++) {
                    for (int y = 0; y < shape.height(); y++) {
                        final double distance = Math.hypot(x - cx, y - cy);
                        // Strict less-than keeps the first cell found on ties, scanning from left
                        // and bottom.
                        if (shape.cellAt(x, y) != GateShape.EMPTY && distance < best) {
                            best = distance;
                            blocks[position] = new int[] {x, y};
                        }
                    }
                }
            }
            return blocks;
        });
    }

}
