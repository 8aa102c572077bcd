package com.valsalor.sgcraft.mod.energy;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;

/// The conversion between Genetic Energy and Forge Energy.
///
/// The inward rate comes from the Forge Energy bridge; the outward rate comes from the running
/// server's config, or the default config when there is no server.
public final class FeRate {

    private FeRate() {
    }

    /// Forge Energy a unit of Genetic Energy costs on the way in.
    ///
    /// @return FE per GE
    public static double perGeIn() {
        // A rate of zero or less would divide by zero or go negative, so it is treated as an
        // infinite price instead.
        final double rate = SGCraftApi.get().energy().rate(PowerUnitBlockEntity.FORGE_ENERGY);
        return rate > 0 ? 1 / rate : Double.POSITIVE_INFINITY;
    }

    /// Forge Energy a unit of Genetic Energy is worth on the way out.
    ///
    /// @return FE per GE
    public static double perGeOut() {
        // With no running server, such as on a client, the default config's rate is used.
        return SGServer.current().map(server -> server.config().fePerGeOut()).orElse(SGConfig.DEFAULTS.fePerGeOut());
    }

    /// The Forge Energy that buys `ge` units of Genetic Energy, rounded down to whole FE.
    ///
    /// @param ge units of Genetic Energy
    /// @return FE
    public static long toFeIn(final double ge) {
        // An infinite rate gives infinite FE, which whole() caps at Long.MAX_VALUE.
        return whole(ge * perGeIn());
    }

    /// @param fe Forge Energy
    /// @return the GE that buys
    public static double toGeIn(final double fe) {
        return fe / perGeIn();
    }

    /// @param ge units of Genetic Energy
    /// @return the FE they are worth
    public static long toFeOut(final double ge) {
        return whole(ge * perGeOut());
    }

    /// @param fe Forge Energy
    /// @return the GE it is worth
    public static double toGeOut(final double fe) {
        return fe / perGeOut();
    }

    private static long whole(final double fe) {
        // The small nudge keeps float error from knocking a whole number down a unit: 2.9999999
        // becomes 3, not 2. Anything at or past Long.MAX_VALUE is capped, since the cast would
        // otherwise misbehave.
        return fe >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) Math.floor(fe + 1.0E-6);
    }
}
