package com.valsalor.sgcraft.api.energy;

/**
 * Provides the conversion rates of the {@link EnergyBridge bridges}.
 */
public interface EnergyService {

    /**
     * The rate for the given bridge.
     *
     * @param bridge the bridge to query
     * @return the effective rate for the given bridge
     */
    double rate(EnergyBridge bridge);
}
