// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: only the members the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A shape made of boxes, relative to a block's corner (a block's own shape) or to the world origin. */
public final class VoxelShape {

    private final List<AABB> boxes;

    VoxelShape(final List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return this.boxes.isEmpty();
    }

    /**
     * These are the boxes exactly as given, unmerged; Minecraft rebuilds them from the shape's
     * voxel grid, which can split or join them.
     */
    public List<AABB> toAabbs() {
        return this.boxes;
    }

    /** The box around all of the shape. */
    public AABB bounds() {
        if (isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return this.boxes.stream().reduce(AABB::minmax).orElseThrow();
    }

    public VoxelShape move(final double dx, final double dy, final double dz) {
        return new VoxelShape(this.boxes.stream().map(box -> box.move(dx, dy, dz)).toList());
    }

    /**
     * Where the segment from {@code from} to {@code to} first hits this shape placed at {@code pos},
     * with the face it entered by; null when it misses.
     */
    public @Nullable BlockHitResult clip(final Vec3 from, final Vec3 to, final BlockPos pos) {
        BlockHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (final AABB box : this.boxes) {
            final AABB placed = box.move(pos);
            final Optional<Vec3> hit = placed.clip(from, to);
            if (hit.isEmpty()) {
                continue;
            }
            final double distance = hit.get().distanceToSqr(from);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                final boolean inside = placed.contains(from);
                nearest = new BlockHitResult(hit.get(), inside ? nearestFace(placed, from, to) : entryFace(placed, from, hit.get()), pos, inside);
            }
        }
        return nearest;
    }

    /** The face of {@code box} that the point {@code hit}, where a segment from {@code from} entered, lies on. */
    private static Direction entryFace(final AABB box, final Vec3 from, final Vec3 hit) {
        final double eps = 1.0E-7;
        if (from.x <= box.minX && Math.abs(hit.x - box.minX) < eps) return Direction.WEST;
        if (from.x >= box.maxX && Math.abs(hit.x - box.maxX) < eps) return Direction.EAST;
        if (from.y <= box.minY && Math.abs(hit.y - box.minY) < eps) return Direction.DOWN;
        if (from.y >= box.maxY && Math.abs(hit.y - box.maxY) < eps) return Direction.UP;
        if (from.z <= box.minZ && Math.abs(hit.z - box.minZ) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /** For a segment starting inside: the face pointing back the way the segment goes. */
    private static Direction nearestFace(final AABB box, final Vec3 from, final Vec3 to) {
        final Vec3 delta = to.subtract(from);
        final double ax = Math.abs(delta.x);
        final double ay = Math.abs(delta.y);
        final double az = Math.abs(delta.z);
        if (ax >= ay && ax >= az) return delta.x > 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return delta.y > 0 ? Direction.DOWN : Direction.UP;
        return delta.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    @Override
    public String toString() {
        return "VoxelShape" + this.boxes;
    }
}
