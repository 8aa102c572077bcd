package com.valsalor.sgcraft.api.gate;

/**
 * How a gate dials.
 */
public enum DialMode {
    /**
     * The dialing modes.
     */
    STANDARD,
    QUICK
}
