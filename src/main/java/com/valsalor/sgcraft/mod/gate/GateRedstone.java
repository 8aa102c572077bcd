package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.mod.SGServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Redstone's way of talking to a gate: a powered base works the gate's iris, unless the gate's redstone input property
 * is turned off.
 */
public final class GateRedstone {
    private GateRedstone() {
    }

    /**
     * A base's power changed. Power closes the iris, and no power opens it.
     */
    public static void powered(final ServerLevel level, final BlockPos base, final boolean powered) {
        // Redstone input counts as on unless the property is set off. A gate without an iris
        // ignores power.
        SGServer.current()
                .flatMap(server -> server.stargates().gate(GlobalPos.of(level.dimension(), base)))
                .filter(gate -> gate.get(GateProperties.REDSTONE_INPUT).orElse(true))
                .flatMap(SGStargate::iris)
                .ifPresent(iris -> work(iris, level, base, powered));
    }

    private static void work(final Iris iris, final ServerLevel level,
            final BlockPos base, final boolean powered) {
        // The cause is the base's current block state together with the level.
        final Cause cause = Cause.of(level.getBlockState(base), level);
        if (powered) {
            iris.close(cause);
        } else {
            iris.open(cause);
        }
    }
}
