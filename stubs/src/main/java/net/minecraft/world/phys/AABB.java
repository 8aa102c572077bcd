// Stand-in for Minecraft's net.minecraft.world.phys.AABB: only the members the mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/** An immutable axis-aligned box, its corners kept in order (min below max). */
public class AABB {

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** The box of one whole block. */
    public AABB(final BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(final Vec3 from, final Vec3 to) {
        this(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    public double getXsize() {
        return this.maxX - this.minX;
    }

    public double getZsize() {
        return this.maxZ - this.minZ;
    }

    public Vec3 getCenter() {
        return new Vec3((this.minX + this.maxX) / 2, (this.minY + this.maxY) / 2, (this.minZ + this.maxZ) / 2);
    }

    public AABB move(final double dx, final double dy, final double dz) {
        return new AABB(this.minX + dx, this.minY + dy, this.minZ + dz, this.maxX + dx, this.maxY + dy, this.maxZ + dz);
    }

    public AABB move(final Vec3 by) {
        return move(by.x, by.y, by.z);
    }

    public AABB move(final BlockPos by) {
        return move(by.getX(), by.getY(), by.getZ());
    }

    /** Grown by the given amounts on both sides of each axis. */
    public AABB inflate(final double dx, final double dy, final double dz) {
        return new AABB(this.minX - dx, this.minY - dy, this.minZ - dz, this.maxX + dx, this.maxY + dy, this.maxZ + dz);
    }

    public AABB inflate(final double by) {
        return inflate(by, by, by);
    }

    public AABB deflate(final double dx, final double dy, final double dz) {
        return inflate(-dx, -dy, -dz);
    }

    public AABB deflate(final double by) {
        return inflate(-by);
    }

    /** Grown on one side of each axis: the side the vector points to. */
    public AABB expandTowards(final double dx, final double dy, final double dz) {
        return new AABB(this.minX + Math.min(dx, 0), this.minY + Math.min(dy, 0), this.minZ + Math.min(dz, 0),
                this.maxX + Math.max(dx, 0), this.maxY + Math.max(dy, 0), this.maxZ + Math.max(dz, 0));
    }

    public AABB expandTowards(final Vec3 by) {
        return expandTowards(by.x, by.y, by.z);
    }

    public AABB minmax(final AABB other) {
        return new AABB(Math.min(this.minX, other.minX), Math.min(this.minY, other.minY), Math.min(this.minZ, other.minZ),
                Math.max(this.maxX, other.maxX), Math.max(this.maxY, other.maxY), Math.max(this.maxZ, other.maxZ));
    }

    public boolean intersects(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
        return this.minX < x2 && this.maxX > x1 && this.minY < y2 && this.maxY > y1 && this.minZ < z2 && this.maxZ > z1;
    }

    public boolean intersects(final AABB other) {
        return intersects(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }

    public boolean intersects(final Vec3 from, final Vec3 to) {
        return intersects(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z),
                Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z));
    }

    public boolean contains(final double x, final double y, final double z) {
        return x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY && z >= this.minZ && z < this.maxZ;
    }

    public boolean contains(final Vec3 point) {
        return contains(point.x, point.y, point.z);
    }

    public double distanceToSqr(final Vec3 point) {
        final double dx = Math.max(Math.max(this.minX - point.x, point.x - this.maxX), 0.0);
        final double dy = Math.max(Math.max(this.minY - point.y, point.y - this.maxY), 0.0);
        final double dz = Math.max(Math.max(this.minZ - point.z, point.z - this.maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** Where the segment from {@code from} to {@code to} first enters this box, if it does. */
    public Optional<Vec3> clip(final Vec3 from, final Vec3 to) {
        // A start already inside the box is returned as the hit here; Minecraft's clip reports
        // only the crossing of a face the segment enters through, so a segment starting inside
        // gives no hit there.
        if (contains(from)) {
            return Optional.of(from);
        }
        final double[] low = {this.minX, this.minY, this.minZ};
        final double[] high = {this.maxX, this.maxY, this.maxZ};
        final double[] start = {from.x, from.y, from.z};
        final double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double enter = 0.0;
        double leave = 1.0;
        // Slab method: narrow the segment's parameter range to where it lies inside each axis.
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-12) {
                if (start[axis] < low[axis] || start[axis] > high[axis]) {
                    return Optional.empty();
                }
                continue;
            }
            final double t1 = (low[axis] - start[axis]) / delta[axis];
            final double t2 = (high[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            leave = Math.min(leave, Math.max(t1, t2));
            if (enter > leave) {
                return Optional.empty();
            }
        }
        return Optional.of(from.add(delta[0] * enter, delta[1] * enter, delta[2] * enter));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof AABB b && b.minX == this.minX && b.minY == this.minY && b.minZ == this.minZ
                && b.maxX == this.maxX && b.maxY == this.maxY && b.maxZ == this.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ});
    }

    @Override
    public String toString() {
        return "AABB[" + this.minX + ", " + this.minY + ", " + this.minZ + "] -> [" + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
    }
}
