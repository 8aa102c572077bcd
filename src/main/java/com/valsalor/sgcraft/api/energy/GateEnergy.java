package com.valsalor.sgcraft.api.energy;

/**
 * Stargate-specific energy storage.
 */
public interface GateEnergy {

    /** Energy currently stored in the buffer. */
    long stored();

    /** Maximum capacity of the buffer. */
    long capacity();

    /**
     * Insert up to {@code amount} units.
     *
     * @return the amount actually accepted.
     */
    long insert(long amount, boolean simulate);

    /**
     * Extract up to {@code amount} units.
     *
     * @return the amount actually removed.
     */
    long extract(long amount, boolean simulate);
}
