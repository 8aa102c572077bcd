/*
 * Each server tick, takes stored energy from a GE store behind the converter and offers it as FE
 * to the block in front, capped by the configured converter rate. The output side comes from the
 * block state. The store's givable amount is converted to FE and offered through the platform
 * layer, and the store is charged only for what the receiver accepted.
 */
package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.EnergyConverterBlock;
import com.valsalor.sgcraft.mod.energy.FeRate;
import com.valsalor.sgcraft.mod.energy.GeStore;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Per-block converter that passes stored Stargate Energy on as Forge Energy. */
public final class EnergyConverterBlockEntity extends BlockEntity {
    public EnergyConverterBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.ENERGY_CONVERTER, pos, state);
    }

    public static double rate() {
        // Uses the running server's config, or the default config before a server exists.
        return SGServer.current().map(server -> server.config().converterRate()).orElse(SGConfig.DEFAULTS.converterRate());
    }

    /** Draws stored GE in and offers it on as FE (one-directional). */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final BlockState state) {
        final Direction output = EnergyConverterBlock.output(state);
        if (!(level.getBlockEntity(pos.relative(output.getOpposite())) instanceof final GeStore store)) {
            return;
        }
        final double most = Math.min(rate(), store.givable());
        final long offer = FeRate.toFeOut(most);
        if (offer <= 0) {
            return;
        }
        final long taken = Platform.get().offerEnergy(level, pos.relative(output), output.getOpposite(), offer);
        if (taken > 0) {
            // The GE removed is the accepted FE converted back, capped at most, so a receiver that
            // takes only part of the offer costs the store only that part.
            store.give(Math.min(most, FeRate.toGeOut(taken)));
        }
    }
}
