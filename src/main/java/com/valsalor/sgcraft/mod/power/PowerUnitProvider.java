/*
 * Finds power unit block entities in a cube around a stargate and wraps each as an EnergySource,
 * nearest first. With no current server or no level for the gate's dimension it returns an empty
 * list. Each wrapper checks isRemoved on every call, so a list kept after a unit is removed yields
 * zero instead of reaching the unit.
 */
package com.valsalor.sgcraft.mod.power;

import com.valsalor.sgcraft.api.energy.EnergySource;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Implements the API's {@code EnergySourceProvider} for the built-in power unit: the loaded unit
 * blocks within reach of the stargate, nearest first.
 */
public final class PowerUnitProvider implements EnergySourceProvider {

    /** How far, in blocks, from the gate power units are searched for. */
    public static final int REACH = 4;

    @Override
    public List<EnergySource> sourcesFor(final Stargate gate) {
        ServerLevel level = SGServer.current()
                .map(server -> server.server().getLevel(gate.position().dimension()))
                .orElse(null);
        if (level == null) {
            return List.of();
        }

        BlockPos base = gate.position().pos();
        List<PowerUnitBlockEntity> units = new ArrayList<>();

        // Scans (2 * REACH + 1)^3 = 729 positions centred on the gate position; positions that are
        // not loaded are skipped.
        for (BlockPos pos : BlockPos.betweenClosed(base.offset(-REACH, -REACH, -REACH),
                base.offset(REACH, REACH, REACH))) {
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof PowerUnitBlockEntity unit) {
                units.add(unit);
            }
        }
        // Sorted by squared distance: a unit at offset (1,0,0) scores 1 and comes before one at
        // (2,2,0), which scores 8; equal distances keep scan order.
        units.sort(Comparator.comparingDouble(unit -> unit.getBlockPos().distSqr(base)));

        List<EnergySource> sources = new ArrayList<>();
        for (PowerUnitBlockEntity unit : units) {
            sources.add(new EnergySource() {
                @Override
                public long available() {
                    // A removed unit supplies nothing.
                    return unit.isRemoved() ? 0 : unit.available();
                }

                @Override
                public long draw(final long wanted, final boolean simulate) {
                    return unit.isRemoved() ? 0 : unit.draw(wanted, simulate);
                }
            });
        }
        return sources;
    }
}
