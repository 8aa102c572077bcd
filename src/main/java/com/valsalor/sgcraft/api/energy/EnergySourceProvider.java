package com.valsalor.sgcraft.api.energy;

import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.List;

/**
 * Supplies additional energy sources to a gate.
 *
 * @see EnergySource
 * @see GateEnergy
 */
@FunctionalInterface
public interface EnergySourceProvider {

    /**
     * The sources the given gate can rely on.
     *
     * @param gate the gate one wants the sources of
     * @return the sources the gate counts on, empty if there are none
     */
    List<EnergySource> sourcesFor(Stargate gate);
}
