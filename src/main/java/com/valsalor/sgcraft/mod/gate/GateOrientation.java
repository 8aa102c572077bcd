package com.valsalor.sgcraft.mod.gate;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.core.FrontAndTop;
import net.minecraft.util.StringRepresentable;

/**
 * The orientations a gate ring can be built in: standing upright, or lying flat facing up or
 * down.
 */
public enum GateOrientation implements StringRepresentable {
    STANDING,
    FACE_UP,
    FACE_DOWN;

    public static final Codec<GateOrientation> CODEC = StringRepresentable.fromEnum(GateOrientation::values);

    public boolean isFlat() {
        return this != STANDING;
    }

    /** The front and top directions of this orientation with the given facing. */
    public FrontAndTop frontAndTop(final Direction facing) {
        return switch (this) {
            case STANDING -> FrontAndTop.fromFrontAndTop(facing, Direction.UP);
            // Lying flat, the top points opposite the facing, matching the up axis of GateFrame.
            case FACE_UP -> FrontAndTop.fromFrontAndTop(Direction.UP, facing.getOpposite());
            case FACE_DOWN -> FrontAndTop.fromFrontAndTop(Direction.DOWN, facing.getOpposite());
        };
    }

    public static GateOrientation of(final FrontAndTop orientation) {
        return switch (orientation.front()) {
            case UP -> FACE_UP;
            case DOWN -> FACE_DOWN;
            default -> STANDING;
        };
    }

    /** The facing of a front and top pair, whether the gate lies or stands. */
    public static Direction facing(final FrontAndTop orientation) {
        // For a lying gate, facing is recovered from the top, inverting frontAndTop.
        return orientation.front().getAxis().isVertical() ? orientation.top().getOpposite() : orientation.front();
    }

    @Override
    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

}
