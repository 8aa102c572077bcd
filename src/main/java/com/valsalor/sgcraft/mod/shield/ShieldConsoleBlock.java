package com.valsalor.sgcraft.mod.shield;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The shield console: using it opens the switch for the nearest shielded gate. It keeps no state;
 * {@link ShieldConsoles} finds the gate afresh for every request.
 */
public final class ShieldConsoleBlock extends Block {

    /**
     * No block entity and no state properties, so nothing is stored per console.
     */
    public ShieldConsoleBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Only the server opens the console; the client still returns SUCCESS so the hand swings.
        if (player instanceof ServerPlayer serverPlayer) {
            // Only the console's position goes along. The gate is found afresh on each open, so a
            // gate that moved or broke needs nothing changed here.
            ShieldConsoles.open(serverPlayer, pos);
        }
        // SUCCESS on both sides, so the hand swings.
        return InteractionResult.SUCCESS;
    }
}
