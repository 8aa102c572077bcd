/*
 * The states Iris.state() reports, including the transitional opening and closing ones.
 */
package com.valsalor.sgcraft.api.gate;

public enum IrisState {
    OPEN,
    CLOSING,
    CLOSED,
    OPENING
}
