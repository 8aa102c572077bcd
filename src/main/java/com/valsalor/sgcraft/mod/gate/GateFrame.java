package com.valsalor.sgcraft.mod.gate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.FrontAndTop;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The placement of a {@link GateShape} in the world: a base block, the direction it faces and
 * the gate's orientation.
 */
public final class GateFrame {

    private final BlockPos base;
    private final Vec3 origin;
    private final Vec3 right;
    private final Vec3 up;
    private final Vec3 front;
    private final Direction facing;
    private final GateOrientation orientation;
    private final GateShape shape;

    public GateFrame(final BlockPos base, final Direction facing) {
        this(base, facing, GateShape.STANDARD);
    }

    public GateFrame(final BlockPos base, final Direction facing, final GateShape shape) {
        this(base, facing, GateOrientation.STANDING, shape);
    }

    public GateFrame(final BlockPos base, final Direction facing, final GateOrientation orientation,
                     final GateShape shape) {
        this.base = base.immutable();
        this.shape = shape;
        this.facing = facing;
        this.orientation = orientation;
        // The origin is the base block's centre, so local (0, 0, 0) maps into the base block
        // itself.
        this.origin = Vec3.atCenterOf(base);

        // The counter-clockwise side of the facing
        final Vec3 sideways = Vec3.atLowerCornerOf(facing.getCounterClockWise().getUnitVec3i());
        // The direction the base faces
        final Vec3 away = Vec3.atLowerCornerOf(facing.getUnitVec3i());
        final Vec3 skyward = new Vec3(0, 1, 0);

        switch (orientation) {
            case FACE_UP -> {
                this.right = sideways;
                // Lying flat, the gate's top points back against the facing
                this.up = away.reverse();
                this.front = skyward;
            }
            case FACE_DOWN -> {
                // Seen from below, the sideways axis is mirrored
                this.right = sideways.reverse();
                this.up = away.reverse();
                this.front = skyward.reverse();
            }
            default -> {
                this.right = sideways;
                this.up = skyward;
                this.front = away;
            }
        }
    }

    /** The frame at the given {@code dialed} orientation. */
    public static GateFrame of(final BlockPos base, final FrontAndTop dialed, final GateShape shape) {
        return new GateFrame(base, GateOrientation.facing(dialed), GateOrientation.of(dialed), shape);
    }

    public Direction facing() {
        return this.facing;
    }

    public GateOrientation orientation() {
        return this.orientation;
    }

    /** Which way the gate faces, whatever its orientation. */
    public Direction front() {
        // The axes are always unit directions, so the nearest direction is exact.
        return Direction.getApproximateNearest(this.front);
    }

    /** The direction of the gate's local up axis. */
    public Direction top() {
        return Direction.getApproximateNearest(this.up);
    }

    public FrontAndTop frontAndTop() {
        return this.orientation.frontAndTop(this.facing);
    }

    /** The same gate standing rather than lying. */
    public GateFrame upright() {
        return this.orientation == GateOrientation.STANDING ? this
                : new GateFrame(this.base, this.facing, GateOrientation.STANDING, this.shape);
    }

    public GateShape shape() {
        return this.shape;
    }

    /** Converts a world position to gate-local coordinates, with the base block's centre as origin. */
    public Vec3 toLocal(final Vec3 world) {
        return directionToLocal(world.subtract(this.origin));
    }

    /** Converts gate-local coordinates back to world coordinates. */
    public Vec3 toWorld(final Vec3 local) {
        return this.origin.add(directionToWorld(local));
    }

    /** Converts a world direction to gate-local coordinates, without shifting the origin. */
    public Vec3 directionToLocal(final Vec3 world) {
        // The axes are orthonormal, so dot products invert directionToWorld exactly.
        return new Vec3(world.dot(this.right), world.dot(this.up), world.dot(this.front));
    }

    /** Converts a gate-local direction to a world direction, without shifting the origin. */
    public Vec3 directionToWorld(final Vec3 local) {
        return this.right.scale(local.x).add(this.up.scale(local.y)).add(this.front.scale(local.z));
    }

    public AABB box(final Vec3 first, final Vec3 second) {
        return new AABB(toWorld(first), toWorld(second));
    }

    public BlockPos block(final int x, final int y, final int z) {
        // Local integers land on block centres because the origin is a centre, so rounding down
        // picks that block.
        return BlockPos.containing(toWorld(new Vec3(x, y, z)));
    }

    public BlockPos local(final BlockPos world) {
        final Vec3 centre = Vec3.atCenterOf(world);
        // Adding 0.5 turns rounding down into rounding to nearest, so small floating errors do not
        // shift a block by one.
        return BlockPos.containing(toLocal(centre).add(0.5, 0.5, 0.5));
    }

}
