package com.valsalor.sgcraft.api.energy;

/**
 * The link between a transfer medium and the energy model of sgcraft.
 *
 * <p>The {@code defaultRate} is the rate the {@link EnergyService} starts from
 * when nothing tunes the link further.
 *
 * @see EnergyService
 */
public interface EnergyBridge {

    /**
     * The rate the {@link EnergyService} starts from for this medium.
     *
     * @return the medium's default rate
     */
    double defaultRate();
}
