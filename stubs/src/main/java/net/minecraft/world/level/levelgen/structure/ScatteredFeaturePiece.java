// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * The single piece of a small structure (a temple, a hut, an igloo). Its height is settled once
 * the ground under it is known; until then {@link #heightPosition} is -1. (The stand-in generates
 * no such structures, so nothing settles it here.)
 */
public abstract class ScatteredFeaturePiece extends StructurePiece {

    protected final int width;
    protected final int height;
    protected final int depth;
    /** The settled ground height, or -1 while not yet settled. */
    protected int heightPosition = -1;

    protected ScatteredFeaturePiece(final StructurePieceType type, final int x, final int y, final int z,
            final int width, final int height, final int depth, final Direction orientation) {
        super(type, 0, orientation.getAxis() == Direction.Axis.Z
                ? new BoundingBox(x, y, z, x + width - 1, y + height - 1, z + depth - 1)
                : new BoundingBox(x, y, z, x + depth - 1, y + height - 1, z + width - 1));
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.setOrientation(orientation);
    }
}
