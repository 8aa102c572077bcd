// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A reflection across a vertical plane: none, left-right (across z) or front-back (across x). */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that turns {@code direction} the way this mirror reflects it. */
    public Rotation getRotation(final Direction direction) {
        final Direction.Axis flipped = this == LEFT_RIGHT ? Direction.Axis.Z : Direction.Axis.X;
        return this != NONE && direction.getAxis() == flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
