/*
 * Collects the energy sources a Stargate can draw from. It finds the level of the gate's dimension
 * through the running server, then scans the cube around the gate for loaded Naquadah Generator
 * block entities. It orders them nearest first and wraps each one as an EnergySource.
 */
package com.valsalor.sgcraft.mod.generator;

import com.valsalor.sgcraft.api.energy.EnergySource;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * A Stargate draws from the loaded generators in reach of it, nearest first.
 */
public final class GeneratorPowerProvider implements EnergySourceProvider {

    @Override
    public List<EnergySource> sourcesFor(final Stargate gate) {
        final ServerLevel level = SGServer.current()
                .map(server -> server.server().getLevel(gate.position().dimension()))
                .orElse(null);
        // If no server is running, or the gate's dimension has no level, the result is an empty
        // list.
        if (level == null) {
            return List.of();
        }
        final BlockPos base = gate.position().pos();
        // The cube runs from -4 to +4 on each axis inclusive: 9 blocks a side, or 729 positions.
        final int range = 4;

        final List<NaquadahGeneratorBlockEntity> generators = new ArrayList<>();
        for (final BlockPos pos : BlockPos.betweenClosed(
                base.offset(-range, -range, -range), base.offset(range, range, range))) {
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof NaquadahGeneratorBlockEntity generator) {
                generators.add(generator);
            }
        }
        // Squared distance sorts the same as distance. For example, a generator one block east
        // scores 1 and comes before one at offset (2, 2, 0), which scores 8.
        generators.sort(Comparator.comparingDouble(generator -> generator.getBlockPos().distSqr(base)));

        final List<EnergySource> sources = new ArrayList<>();
        for (final NaquadahGeneratorBlockEntity generator : generators) {
            // Each wrapper checks isRemoved on every call, so a source kept after its generator is
            // broken yields 0 and draws nothing.
            sources.add(new EnergySource() {
                @Override
                public long available() {
                    return generator.isRemoved() ? 0L : generator.available();
                }

                @Override
                public long draw(final long wanted, final boolean simulate) {
                    return generator.isRemoved() ? 0L : generator.draw(wanted, simulate);
                }
            });
        }
        return sources;
    }
}
