package com.valsalor.sgcraft.mod.energy;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.energy.EnergyBridge;
import com.valsalor.sgcraft.api.energy.EnergyService;
import com.valsalor.sgcraft.mod.SGServer;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/// The SGCraft energy service. A bridge's rate is looked up in the running server's config by the
/// bridge's registry id, falling back to the bridge's default rate.
public final class SGEnergyService implements EnergyService {

    @Override
    public double rate(final EnergyBridge bridge) {
        // With no server there is no registry or config to read, so the bridge's own default is
        // used.
        final Optional<SGServer> server = SGServer.current();
        if (server.isEmpty()) {
            return bridge.defaultRate();
        }
        final Identifier key = server.get().server().registryAccess()
                .lookupOrThrow(SGCraftRegistries.ENERGY_BRIDGE)
                .getKey(bridge);
        // A bridge that isn't in the registry has no key and so can't be configured.
        final Double configured = key == null ? null : server.get().config().bridgeRates().get(key);
        // A configured rate of zero or less is ignored in favour of the default, so a rate is
        // always positive if the default is.
        return configured != null && configured > 0 ? configured : bridge.defaultRate();
    }
}
