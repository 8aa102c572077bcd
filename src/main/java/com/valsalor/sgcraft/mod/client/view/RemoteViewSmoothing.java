package com.valsalor.sgcraft.mod.client.view;

import net.minecraft.util.Mth;

/**
 * A value that is always on its way: each new target is reached over a fixed number of ticks, walking from where the value was when
 * the target arrived. Reading it changes nothing.
 */
final class RemoteViewSmoothing {

    private static final double TICK_NANOS = 1_000_000_000.0 / 20.0;

    private final double nanos;
    private double from;
    private double target;
    private long since;

    RemoteViewSmoothing(final int ticks) {
        // With one tick this is 50,000,000 nanoseconds, so a new target is reached 50 ms after it
        // arrives.
        this.nanos = ticks * TICK_NANOS;
    }

    void set(final double value, final long now, final boolean snap) {
        // Non-snapping starts from the value drawn right now, so a target arriving mid-way never
        // jumps.
        this.from = snap ? value : this.value(now);
        this.target = value;
        this.since = now;
    }

    /**
     * As {@link #set}, but keeps the shorter way around when the value is an angle instead of a coordinate.
     */
    void setAngle(final double value, final long now, final boolean snap) {
        final double current = snap ? value : this.value(now);
        this.from = current;
        // The target may leave the -180 to 180 range: from 170 to -170 it becomes 190, a 20 degree
        // turn.
        this.target = current + Mth.wrapDegrees(value - current);
        this.since = now;
    }

    /**
     * Picks up everything another smoothing is on its way to.
     */
    void copy(final RemoteViewSmoothing other) {
        this.from = other.from;
        this.target = other.target;
        this.since = other.since;
    }

    double value(final long now) {
        // Before since this clamps to the start, and past the duration it holds at the target.
        final double progress = Mth.clamp((now - this.since) / this.nanos, 0.0, 1.0);
        return Mth.lerp(progress, this.from, this.target);
    }

    double target() {
        return this.target;
    }
}
