package com.valsalor.sgcraft.api.gate;

/**
 * Outcomes of a dialing attempt.
 */
public enum DialResult {
    /**
     * Connection established.
     */
    CONNECTED,
    /**
     * Invalid address.
     */
    INVALID_ADDRESS,
    /**
     * The address cannot be reached.
     */
    UNREACHABLE,
    /**
     * Not enough chevrons.
     */
    NOT_ENOUGH_CHEVRONS,
    /**
     * No gate at the address.
     */
    NO_GATE,
    /**
     * The gate dialed itself.
     */
    SAME_GATE,
    /**
     * The dialing gate is busy.
     */
    BUSY,
    /**
     * The target gate is busy.
     */
    TARGET_BUSY,
    /**
     * The gates are incompatible.
     */
    INCOMPATIBLE,
    /**
     * Not enough energy.
     */
    NOT_ENOUGH_ENERGY,
    /**
     * Access denied.
     */
    DENIED,
    /**
     * The dial was canceled.
     */
    CANCELED,
    /**
     * The dial was interrupted.
     */
    INTERRUPTED,
    /**
     * The gate disappeared during the dial.
     */
    GATE_GONE
}
