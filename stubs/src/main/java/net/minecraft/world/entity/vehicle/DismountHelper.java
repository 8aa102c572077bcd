// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.DismountHelper: only the members the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Finds where a rider can stand when getting off. */
public final class DismountHelper {

    private DismountHelper() {
    }

    /**
     * The spot on the floor of {@code pos} (its own collision top, or the block below's) where an
     * entity of the type fits without touching anything, or null. Dangerous blocks are not told
     * apart here.
     */
    public static @Nullable Vec3 findSafeDismountLocation(final EntityType<?> type, final Level level, final BlockPos pos,
                                                          final boolean checkDangerous)
    {
        final double floor = DismountHelper.floorHeight(level, pos);
        // No floor, or a floor a whole block up (the place is a solid block), is no place to stand.
        if (Double.isInfinite(floor) || floor - pos.getY() >= 1.0) {
            return null;
        }
        final Vec3 at = new Vec3(pos.getX() + 0.5, floor, pos.getZ() + 0.5);
        final AABB box = type.getDimensions().makeBoundingBox(at);
        return level.noCollision(null, box) ? at : null;
    }

    /** The top of the collision shape at {@code pos}, or of the block under it; -infinity with neither. */
    private static double floorHeight(final Level level, final BlockPos pos) {
        final double own = DismountHelper.top(level, pos);
        if (!Double.isInfinite(own)) {
            return pos.getY() + own;
        }
        final double below = DismountHelper.top(level, pos.below());
        return Double.isInfinite(below) ? below : pos.getY() - 1 + below;
    }

    private static double top(final Level level, final BlockPos pos) {
        double top = Double.NEGATIVE_INFINITY;
        for (final AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) {
            top = Math.max(top, part.maxY);
        }
        return top;
    }
}
