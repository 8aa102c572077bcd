package com.valsalor.sgcraft.api.gate;

/**
 * How fixture placement treats anything already sitting where the fixtures would go.
 */
public enum PlacementMode {

    /** Place only where nothing is in the way. */
    ATTEMPT,

    /** Place regardless of what is in the way. */
    FORCE
}
