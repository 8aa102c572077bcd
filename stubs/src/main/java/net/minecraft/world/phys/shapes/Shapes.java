// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes: only the members the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/** Makes voxel shapes. */
public final class Shapes {

    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /** A whole block. */
    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(final double minX, final double minY, final double minZ,
                                 final double maxX, final double maxY, final double maxZ) {
        if (!(minX < maxX) || !(minY < maxY) || !(minZ < maxZ)) {
            throw new IllegalArgumentException("The min values need to be smaller than the max values");
        }
        return create(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public static VoxelShape create(final AABB box) {
        return new VoxelShape(List.of(box));
    }

    /** The union of the shapes. */
    public static VoxelShape or(final VoxelShape first, final VoxelShape... others) {
        // Unlike Minecraft, which merges the shapes into one voxel shape, this stub only joins the
        // box lists, so overlapping or repeated boxes stay separate in toAabbs.
        final List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (final VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return new VoxelShape(boxes);
    }
}
