package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.EventHorizonLightBlock;
import com.valsalor.sgcraft.mod.block.SGBlocks;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The light a gate throws out its back: light blocks placed one block behind the opening cells
 * that {@link GateLight} lets give light.
 */
public final class GateBackLight {

    private GateBackLight() {}

    /** Places or refreshes the light blocks behind the gate, or clears them when it gives no light. */
    public static void update(ServerLevel level, SGStargate gate) {
        // Light 0 removes any light blocks left from an earlier update.
        int light = light(gate);
        if (light == 0) {
            clear(level, gate.frame());
            return;
        }

        var lit = SGBlocks.EVENT_HORIZON_LIGHT.defaultBlockState().setValue(EventHorizonLightBlock.LEVEL, light);

        forEachBehind(gate.frame(), pos -> {
            // Unloaded blocks are left alone rather than loaded.
            if (!level.isLoaded(pos)) {
                return;
            }

            var state = level.getBlockState(pos);
            // Only air or existing light blocks are replaced, and a block already at the wanted
            // level is not set again.
            if ((state.isAir() || state.getBlock() instanceof EventHorizonLightBlock) && state != lit) {
                level.setBlock(pos, lit, Block.UPDATE_ALL);
            }
        });
    }

    /** Removes every light block behind the frame. */
    public static void clear(Level level, GateFrame frame) {
        forEachBehind(frame, pos -> {
            // Unloaded positions are skipped, and only light blocks are removed, never other
            // blocks.
            if (level.isLoaded(pos) && level.getBlockState(pos).getBlock() instanceof EventHorizonLightBlock) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        });
    }

    /** Whether some lit gate in this dimension wants a light block at the position. */
    public static boolean wanted(ServerLevel level, BlockPos pos) {
        var server = SGServer.current();
        // Without a running server no gate is known, so no light is wanted.
        if (server.isEmpty()) {
            return false;
        }

        for (var record : server.get().stargates().store().gates()) {
            // Gates in other dimensions cannot own this position.
            if (!record.position().dimension().equals(level.dimension())) {
                continue;
            }

            var gate = server.get()
                    .stargates()
                    .gate(GlobalPos.of(level.dimension(), record.position().pos()));
            if (gate.isPresent()
                    && light(gate.get()) > 0
                    && isBehind(gate.get().frame(), pos)) {
                return true;
            }
        }

        return false;
    }

    /** How bright the back glows: the configured level while connected with the shield down, else none. */
    private static int light(SGStargate gate) {
        // All three must hold: a connection, an iris that blocks, and the shield lowered.
        return !gate.connection().isEmpty()
                        && gate.irisBlocks()
                        && !gate.irisState().shieldRaised()
                ? gate.stargates().config().eventHorizonLight()
                : 0;
    }

    private static boolean isBehind(GateFrame frame, BlockPos pos) {
        var local = frame.local(pos);

        // Matches exactly the positions forEachBehind visits: z of -1 over an opening cell that
        // gives light.
        return local.getZ() == -1
                && FluidSpill.inOpening(frame.shape(), local.getX(), local.getY())
                && GateLight.givesLight(frame.shape(), local.getX(), local.getY());
    }

    private static void forEachBehind(GateFrame frame, Consumer<BlockPos> action) {
        var shape = frame.shape();

        // One block behind each opening cell that gives light.
        for (int y = 1; y < shape.height() - 1; y++) {
            for (int x = -shape.radius(); x <= shape.radius(); x++) {
                if (FluidSpill.inOpening(shape, x, y) && GateLight.givesLight(shape, x, y)) {
                    action.accept(frame.block(x, y, -1));
                }
            }
        }
    }
}
