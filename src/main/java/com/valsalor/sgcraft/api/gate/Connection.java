package com.valsalor.sgcraft.api.gate;

import com.valsalor.sgcraft.api.address.Address;

import java.util.Optional;
import java.util.OptionalInt;

/**
 * A link between two Stargates.
 */
public interface Connection {

    /** The gate which initiated the connection. */
    Stargate dialer();

    /** The dialed gate. */
    Stargate target();

    /**
     * The dialed address.
     */
    Address address();

    /**
     * The gate on the other side of the given one.
     */
    Optional<Stargate> other(Stargate from);

    /**
     * Ticks the connection has been open.
     */
    int ticksOpen();

    /**
     * Remaining ticks before automatic closing, if any.
     */
    OptionalInt ticksRemaining();
}
