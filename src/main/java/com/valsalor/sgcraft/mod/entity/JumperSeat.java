package com.valsalor.sgcraft.mod.entity;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Seats aboard the jumper, with their offsets from its origin and the way
 * each one faces.
 */
public enum JumperSeat implements StringRepresentable {

    // Cockpit stations
    HELM(0.5625, 2.375, 0),
    /**
     * Seats are mirrored pairs: the right-hand seat uses the negated x offset.
     */
    DIALER(-0.5625, 2.375, 0),
    COCKPIT_LEFT(0.6875, 1.375, 0),
    COCKPIT_RIGHT(-0.6875, 1.375, 0),
    // Cabin benches along the side walls
    CABIN_LEFT_FORE(1.0, -0.125, 90),
    /**
     * Cabin seats face the opposite wall, so left is 90 and right is -90.
     */
    CABIN_RIGHT_FORE(-1.0, -0.125, -90),
    CABIN_LEFT_MIDDLE(1.0, -1.0, 90),
    CABIN_RIGHT_MIDDLE(-1.0, -1.0, -90),
    CABIN_LEFT_AFT(1.0, -1.875, 90),
    CABIN_RIGHT_AFT(-1.0, -1.875, -90);

    /**
     * Serialized names are the lowercase constant names; renaming a constant breaks saved data.
     */
    public static final Codec<JumperSeat> CODEC = StringRepresentable.fromEnum(JumperSeat::values);
    public static final double HEIGHT = 0.7;
    /** The deck height riders sit on. */
    public static final double FLOOR = 0.25;

    private final Vec3 offset;
    private final float facing;
    private final String name;

    JumperSeat(final double left, final double forward, final float facing) {
        // Every seat sits at the same height above the jumper origin.
        this.offset = new Vec3(left, HEIGHT, forward);
        this.facing = facing;
        this.name = this.name().toLowerCase(Locale.ROOT);
    }

    /** The yaw this seat faces, relative to the jumper. */
    public float facing() {
        return this.facing;
    }

    public Vec3 offset() {
        return this.offset;
    }

    public boolean atComputer() {
        return this == HELM || this == DIALER;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    @Nullable
    public static JumperSeat byName(final String name) {
        for (final JumperSeat seat : values()) {
            if (seat.name.equals(name)) {
                return seat;
            }
        }
        // Unknown names give null rather than a fallback seat.
        return null;
    }
}
