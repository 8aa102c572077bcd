package com.valsalor.sgcraft.mod.gate;

/** What a gate is up to in the process of dialing and connecting. */
public enum DialPhase {
    /**
     * Constants are saved by name, so renaming one makes saved dials load as IDLE.
     */
    IDLE,
    DIALING,
    INTER_DIALING,
    SYNC_AWAIT,
    ESTABLISHING,
    TRANSIENT,
    CONNECTED,
    DISCONNECTING
}
