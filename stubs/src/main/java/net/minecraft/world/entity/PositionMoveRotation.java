// Stand-in for Minecraft's net.minecraft.world.entity.PositionMoveRotation: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.world.phys.Vec3;

/** A place, motion and facing to teleport to. */
public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {

    public static PositionMoveRotation of(final Entity entity) {
        return new PositionMoveRotation(entity.position(), entity.getDeltaMovement(), entity.getYRot(), entity.getXRot());
    }

    /** The absolute target: each relative part of {@code change} is added to {@code current}. */
    public static PositionMoveRotation calculateAbsolute(final PositionMoveRotation current, final PositionMoveRotation change,
                                                         final Set<Relative> relatives)
    {
        final double x = relatives.contains(Relative.X) ? current.position.x : 0.0;
        final double y = relatives.contains(Relative.Y) ? current.position.y : 0.0;
        final double z = relatives.contains(Relative.Z) ? current.position.z : 0.0;
        final float yRot = relatives.contains(Relative.Y_ROT) ? current.yRot : 0.0F;
        final float xRot = relatives.contains(Relative.X_ROT) ? current.xRot : 0.0F;
        final double dx = relatives.contains(Relative.DELTA_X) ? current.deltaMovement.x : 0.0;
        final double dy = relatives.contains(Relative.DELTA_Y) ? current.deltaMovement.y : 0.0;
        final double dz = relatives.contains(Relative.DELTA_Z) ? current.deltaMovement.z : 0.0;
        // ROTATE_DELTA is ignored here. The game turns the motion by the change in facing.
        return new PositionMoveRotation(change.position.add(x, y, z), change.deltaMovement.add(dx, dy, dz),
                change.yRot + yRot, change.xRot + xRot);
    }
}
