// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Something blocks can be read from: a level, a chunk, or the empty getter. */
public interface BlockGetter extends LevelHeightAccessor {

    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** The block entity at {@code pos} if it is of {@code type}. */
    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(final BlockPos pos, final BlockEntityType<T> type) {
        final BlockEntity entity = getBlockEntity(pos);
        return entity != null && entity.getType() == type ? Optional.of((T) entity) : Optional.empty();
    }

    /**
     * Traces the context's ray through the blocks it crosses, in order, and returns the first hit
     * on a block's shape as the context picks it; a miss ends at the ray's end.
     */
    default BlockHitResult clip(final ClipContext context) {
        final Vec3 from = context.getFrom();
        final Vec3 to = context.getTo();
        if (!from.equals(to)) {
            // Nudged inwards as the game does, so a ray starting or ending on a face stays in its block.
            final double x1 = to.x + (from.x - to.x) * -1.0E-7;
            final double y1 = to.y + (from.y - to.y) * -1.0E-7;
            final double z1 = to.z + (from.z - to.z) * -1.0E-7;
            final double x0 = from.x + (to.x - from.x) * -1.0E-7;
            final double y0 = from.y + (to.y - from.y) * -1.0E-7;
            final double z0 = from.z + (to.z - from.z) * -1.0E-7;
            int x = (int) Math.floor(x0);
            int y = (int) Math.floor(y0);
            int z = (int) Math.floor(z0);
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
            BlockHitResult hit = clipBlock(context, pos);
            if (hit != null) {
                return hit;
            }
            final double dx = x1 - x0;
            final double dy = y1 - y0;
            final double dz = z1 - z0;
            final int stepX = (int) Math.signum(dx);
            final int stepY = (int) Math.signum(dy);
            final int stepZ = (int) Math.signum(dz);
            final double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
            final double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
            final double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
            double tx = deltaX * (stepX > 0 ? 1.0 - (x0 - Math.floor(x0)) : x0 - Math.floor(x0));
            double ty = deltaY * (stepY > 0 ? 1.0 - (y0 - Math.floor(y0)) : y0 - Math.floor(y0));
            double tz = deltaZ * (stepZ > 0 ? 1.0 - (z0 - Math.floor(z0)) : z0 - Math.floor(z0));
            while (tx <= 1.0 || ty <= 1.0 || tz <= 1.0) {
                if (tx < ty) {
                    if (tx < tz) {
                        x += stepX;
                        tx += deltaX;
                    } else {
                        z += stepZ;
                        tz += deltaZ;
                    }
                } else if (ty < tz) {
                    y += stepY;
                    ty += deltaY;
                } else {
                    z += stepZ;
                    tz += deltaZ;
                }
                hit = clipBlock(context, pos.set(x, y, z));
                if (hit != null) {
                    return hit;
                }
            }
        }
        final Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getApproximateNearest(back.x, back.y, back.z), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The ray's hit on the shape the context picks for the block at {@code pos}, or null (fluids never stop it). */
    private @Nullable BlockHitResult clipBlock(final ClipContext context, final BlockPos pos) {
        final BlockPos at = pos.immutable();
        final VoxelShape shape = context.getBlockShape(getBlockState(at), this, at);
        return shape.clip(context.getFrom(), context.getTo(), at);
    }
}
