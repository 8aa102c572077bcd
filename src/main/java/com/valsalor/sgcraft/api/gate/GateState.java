/*
 * Lists the values Stargate.state() can report for a gate.
 */
package com.valsalor.sgcraft.api.gate;

public enum GateState {
    IDLE,
    DIALING,
    INCOMING,
    OPENING,
    CONNECTED,
    CLOSING
}
