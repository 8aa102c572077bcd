package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Finds the stargates a computer can link to, using the server's stargate registry; without a server nothing is in reach.
 */
public final class GateLinks {

    private GateLinks() {
    }

    /**
     * The stargate at the linked position, if it is within link range.
     */
    public static Optional<Stargate> inReach(Level level, @Nullable BlockPos linked, BlockPos from) {
        return inReach(level, linked, from, ComputerSettings.current().linkRange());
    }

    /**
     * The stargate at {@code linked}, if it is within {@code range} of {@code from}.
     */
    public static Optional<Stargate> inReach(Level level, @Nullable BlockPos linked, BlockPos from, double range) {
        // No linked position means no gate, without asking the registry.
        if (linked == null) return Optional.empty();

        // An empty result when there is no server, no gate at that position, or the gate is out of
        // range.
        return SGServer.current()
            .flatMap(server -> server.stargates().gate(GlobalPos.of(level.dimension(), linked)))
            .filter(gate -> gate.position().pos().closerThan(from, range))
            .map(Stargate.class::cast);
    }

    /**
     * The position of the nearest stargate in the dimension within link range of {@code from}, if any.
     */
    public static @Nullable BlockPos nearest(ServerLevel level, BlockPos from) {
        return nearest(level, from, ComputerSettings.current().linkRange());
    }

    /**
     * The position of the nearest stargate in the dimension within {@code range} of {@code from}, if any.
     */
    public static @Nullable BlockPos nearest(ServerLevel level, BlockPos from, double range) {
        // Returns null instead of an empty Optional when no server is present or nothing is in
        // range.
        return SGServer.current()
            .flatMap(server -> server.stargates().in(level.dimension()).stream()
                .map(gate -> gate.position().pos())
                .filter(gate -> gate.closerThan(from, range))
                .min(Comparator.comparingDouble(gate -> gate.distSqr(from))))
            .orElse(null);
    }
}
