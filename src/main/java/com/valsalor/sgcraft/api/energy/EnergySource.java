package com.valsalor.sgcraft.api.energy;

/**
 * A view over one medium feeding a gate's buffer.
 *
 * @see EnergySourceProvider
 */
public interface EnergySource {

    /**
     * How much energy this source can currently give.
     *
     * @return the available energy
     */
    long available();

    /**
     * Draws up to {@code budget} from the source.
     *
     * @param budget   the energy that can be extracted at most
     * @param simulate when true, nothing is actually taken
     * @return the extracted energy
     */
    long draw(long budget, boolean simulate);
}
