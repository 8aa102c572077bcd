/*
 * One snapshot of the pilot's held movement keys plus steer and pitch amounts; NONE is everything
 * released with zero axes.
 */
package com.valsalor.sgcraft.mod.entity;

/**
 * The controls the pilot is holding.
 */
public record JumperInput(boolean forward, boolean backward, boolean left, boolean right,
                          boolean up, boolean down, boolean turbo, float steer, float pitch) {

    public static final JumperInput NONE = new JumperInput(false, false, false, false, false, false, false, 0, 0);
}
