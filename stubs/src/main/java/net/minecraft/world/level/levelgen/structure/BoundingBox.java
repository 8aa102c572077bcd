// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BoundingBox: only the members the mod and the stand-in use.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/** A box of whole blocks, both corners inclusive. */
public class BoundingBox {

    /** As the game saves it: {@code [minX, minY, minZ, maxX, maxY, maxZ]}. */
    public static final Codec<BoundingBox> CODEC = Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 6
                    ? DataResult.success(new BoundingBox(list.get(0), list.get(1), list.get(2), list.get(3), list.get(4), list.get(5)))
                    : DataResult.error(() -> "A bounding box needs 6 numbers, not " + list.size()),
            box -> List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));

    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    /**
     * Stores the corners as given, with no check that each minimum is at most its maximum, unlike
     * the game, which puts reversed bounds in order; fromCorners does that here.
     */
    public BoundingBox(final int minX, final int minY, final int minZ, final int maxX, final int maxY, final int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** The box spanning two corners given in any order. */
    public static BoundingBox fromCorners(final Vec3i first, final Vec3i second) {
        return new BoundingBox(
                Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()),
                Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()), Math.max(first.getZ(), second.getZ()));
    }

    public int minX() {
        return this.minX;
    }

    public int minY() {
        return this.minY;
    }

    public int minZ() {
        return this.minZ;
    }

    public int maxX() {
        return this.maxX;
    }

    public int maxY() {
        return this.maxY;
    }

    public int maxZ() {
        return this.maxZ;
    }

    /** The middle block, rounding toward the minimum corner. */
    public BlockPos getCenter() {
        return new BlockPos(
                this.minX + (this.maxX - this.minX + 1) / 2,
                this.minY + (this.maxY - this.minY + 1) / 2,
                this.minZ + (this.maxZ - this.minZ + 1) / 2);
    }

    public boolean isInside(final Vec3i pos) {
        return pos.getX() >= this.minX && pos.getX() <= this.maxX
                && pos.getY() >= this.minY && pos.getY() <= this.maxY
                && pos.getZ() >= this.minZ && pos.getZ() <= this.maxZ;
    }

    /** Whether the boxes share at least one block. */
    public boolean intersects(final BoundingBox other) {
        return this.maxX >= other.minX && this.minX <= other.maxX
                && this.maxY >= other.minY && this.minY <= other.maxY
                && this.maxZ >= other.minZ && this.minZ <= other.maxZ;
    }

    @Override
    public String toString() {
        return "BoundingBox[" + this.minX + ", " + this.minY + ", " + this.minZ + " -> " + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
    }
}
