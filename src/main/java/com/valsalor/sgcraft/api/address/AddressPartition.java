package com.valsalor.sgcraft.api.address;

import java.util.Optional;

/**
 * The partitioning of a world into the cells addresses point at.
 */
public interface AddressPartition {

    /**
     * Gets the span of a single cell, measured in chunks.
     *
     * @return The size of a cell
     */
    int cellChunks();

    /**
     * Gets the point of origin symbol, if this partition specifies one.
     *
     * @return The origin symbol, or empty
     */
    Optional<Symbol> pointOfOrigin();
}
