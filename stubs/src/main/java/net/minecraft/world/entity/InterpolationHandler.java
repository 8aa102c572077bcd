// Stand-in for Minecraft's net.minecraft.world.entity.InterpolationHandler: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.PositionAndRotation;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** How a client copy of an entity moves smoothly to the positions the server sends it. */
public interface InterpolationHandler {

    InterpolationTracker interpolationTracker();

    /** Where the interpolation is heading, or null when none runs. */
    @Nullable PositionAndRotation target();

    /** Starts moving towards a new position and facing; returns whether it was taken. */
    boolean interpolateTo(@Nullable PositionPath position, float yRot, float xRot, boolean hasRotation);

    /** Takes one step. */
    void interpolate();

    /** Moves the target along with a movement the client predicted. */
    void applyPredictedMovement(Vec3 delta);

    boolean hasActiveInterpolation();

    void cancel();
}
