// Stand-in for Minecraft's net.minecraft.world.entity.InterpolationTracker: only the members the mod calls.
package net.minecraft.world.entity;

/** Counts down the steps of an interpolation. */
public final class InterpolationTracker {

    private int steps;

    /** Starts a new interpolation of {@code steps} steps. */
    public void start(final int steps) {
        this.steps = steps;
    }

    /** Uses up one step; returns how many were left before it. */
    public int step() {
        return this.steps > 0 ? this.steps-- : 0;
    }

    public boolean isActive() {
        return this.steps > 0;
    }

    public void cancel() {
        this.steps = 0;
    }
}
