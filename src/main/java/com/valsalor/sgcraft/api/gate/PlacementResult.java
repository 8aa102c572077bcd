package com.valsalor.sgcraft.api.gate;

import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * The outcome of `Stargates.place`.
 */
public interface PlacementResult {

    Status status();

    /** The gate, when one was placed. */
    Optional<Stargate> gate();

    /** Why, when placement was refused. */
    Optional<Component> reason();

    enum Status {
        /** The gate now stands at the requested position. */
        PLACED,
        /** Something is in the way. */
        OBSTRUCTED,
        /** Another gate is in the way. */
        GATE_IN_THE_WAY,
        /** The gate type does not support the requested size. */
        UNSUPPORTED_SIZE,
        /** A type-specific rule (see `PlacementRule`) refused the position. */
        RULE_FAILED,
        /** The requested position is not valid. */
        INVALID_POSITION,
        /**
         * No description is given for DENIED or CANCELED; gate() is empty unless the status is
         * PLACED.
         */
        DENIED,
        CANCELED
    }
}
