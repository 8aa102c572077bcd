// Stand-in for Minecraft's net.minecraft.world.entity.LinearInterpolationHandler: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.PositionAndRotation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Moves an entity to its target in equal steps over a fixed number of ticks. */
public final class LinearInterpolationHandler implements InterpolationHandler {

    private final Entity entity;
    private final int steps;
    private final InterpolationTracker tracker = new InterpolationTracker();
    private @Nullable PositionAndRotation target;

    private LinearInterpolationHandler(final Entity entity, final int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public static InterpolationHandler create(final Entity entity, final int steps) {
        return new LinearInterpolationHandler(entity, steps);
    }

    @Override
    public InterpolationTracker interpolationTracker() {
        return this.tracker;
    }

    @Override
    public @Nullable PositionAndRotation target() {
        return this.target;
    }

    @Override
    public boolean interpolateTo(final @Nullable PositionPath position, final float yRot, final float xRot, final boolean hasRotation) {
        final Vec3 to = position != null ? position.endPosition() : this.entity.position();
        this.target = new PositionAndRotation(to, hasRotation ? yRot : this.entity.getYRot(), hasRotation ? xRot : this.entity.getXRot());
        this.tracker.start(this.steps);
        return true;
    }

    @Override
    public void interpolate() {
        final PositionAndRotation to = this.target;
        if (to == null || !this.tracker.isActive()) {
            return;
        }
        final int left = this.tracker.step();
        final double part = 1.0 / left;
        final Vec3 at = this.entity.position();
        this.entity.setPos(at.add(to.position().subtract(at).scale(part)));
        this.entity.setYRot(this.entity.getYRot() + (float) (Mth.wrapDegrees(to.yRot() - this.entity.getYRot()) * part));
        this.entity.setXRot(this.entity.getXRot() + (float) ((to.xRot() - this.entity.getXRot()) * part));
        if (!this.tracker.isActive()) {
            this.target = null;
        }
    }

    @Override
    public void applyPredictedMovement(final Vec3 delta) {
        if (this.target != null) {
            this.target = new PositionAndRotation(this.target.position().add(delta), this.target.yRot(), this.target.xRot());
        }
    }

    @Override
    public boolean hasActiveInterpolation() {
        return this.tracker.isActive();
    }

    @Override
    public void cancel() {
        this.tracker.cancel();
        this.target = null;
    }
}
