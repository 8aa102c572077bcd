package com.valsalor.sgcraft.mod.dhd;

import com.valsalor.sgcraft.api.energy.EnergySource;
import com.valsalor.sgcraft.api.energy.EnergySourceProvider;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Offers the fuel of every DHD linked to a gate and within range as energy sources.
 */
public final class DhdFuelProvider implements EnergySourceProvider {
    @Override
    public List<EnergySource> sourcesFor(final Stargate gate) {
        final Optional<ServerLevel> level = level(gate);
        // DHD fuel counts when the gate sets no value for DHD_FUEL; only an explicit false turns
        // it off.
        if (level.isEmpty() || !gate.get(GateProperties.DHD_FUEL).orElse(true)) {
            return List.of();
        }

        final BlockPos origin = gate.position().pos();
        final List<DhdBlockEntity> linked = new ArrayList<>();
        // The search is a box of half-width ceil(range) horizontally and only 2 blocks above and
        // below the gate's origin, so a DHD farther up or down is never found.
        final int reach = (int) Math.ceil(DhdBlockEntity.range(gate));
        for (final BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -2, -reach), origin.offset(reach, 2, reach))) {
            if (!(level.get().getBlockEntity(pos) instanceof DhdBlockEntity dhd)) {
                continue;
            }
            // A DHD linked to another gate must not feed this one; range alone would catch both.
            if (dhd.gate().filter(candidate -> candidate.position().pos().equals(origin)).isPresent()) {
                linked.add(dhd);
            }
        }
        // Nearest first.
        linked.sort(Comparator.comparingDouble(dhd -> dhd.getBlockPos().distSqr(origin)));

        final List<EnergySource> sources = new ArrayList<>(linked.size());
        for (final DhdBlockEntity dhd : linked) {
            sources.add(new EnergySource() {
                @Override
                public long available() {
                    // The DHD may be removed after this list is built; a removed one then reports
                    // and gives 0.
                    return dhd.isRemoved() ? 0 : dhd.available();
                }

                @Override
                public long draw(final long requested, final boolean simulate) {
                    return dhd.isRemoved() ? 0 : dhd.draw(requested, simulate);
                }
            });
        }
        return sources;
    }

    /**
     * Resolves the gate's level through the current server, from the dimension the gate
     * sits in.
     */
    private static Optional<ServerLevel> level(final Stargate gate) {
        // This gives empty when no server is running; getLevel may still return null for an
        // unloaded dimension, and map turns that into empty.
        return SGServer.current().map(server -> server.server().getLevel(gate.position().dimension()));
    }
}
