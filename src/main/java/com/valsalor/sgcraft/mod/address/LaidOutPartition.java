package com.valsalor.sgcraft.mod.address;

import com.valsalor.sgcraft.api.address.AddressPartition;
import com.valsalor.sgcraft.api.address.Symbol;

import java.util.Optional;

/**
 * An {@link AddressPartition} with its cell size, its point of origin
 * ({@link Optional#empty()} when there is none), and the {@link SecretOrder} used
 * in place of the standard scramble, if any.
 */
public record LaidOutPartition(
        int cellChunks, Optional<Symbol> pointOfOrigin, Optional<SecretOrder> order) implements AddressPartition {
}
