// Stand-in for Minecraft's net.minecraft.core.Vec3i: only the members the mod calls.
package net.minecraft.core;

/** An integer vector. */
public class Vec3i implements Comparable<Vec3i> {

    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    private int x;
    private int y;
    private int z;

    public Vec3i(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    /** Only the mutable block position changes its coordinates. */
    protected Vec3i setX(final int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(final int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(final int z) {
        this.z = z;
        return this;
    }

    public Vec3i offset(final int dx, final int dy, final int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(getX() + dx, getY() + dy, getZ() + dz);
    }

    public double distSqr(final Vec3i other) {
        final double dx = getX() - other.getX();
        final double dy = getY() - other.getY();
        final double dz = getZ() - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from this block's centre to a point. */
    public double distToCenterSqr(final double px, final double py, final double pz) {
        final double dx = getX() + 0.5 - px;
        final double dy = getY() + 0.5 - py;
        final double dz = getZ() + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distToCenterSqr(final Position position) {
        return distToCenterSqr(position.x(), position.y(), position.z());
    }

    public boolean closerThan(final Vec3i other, final double distance) {
        return distSqr(other) < distance * distance;
    }

    public boolean closerToCenterThan(final Position position, final double distance) {
        return distToCenterSqr(position) < distance * distance;
    }

    public String toShortString() {
        return getX() + ", " + getY() + ", " + getZ();
    }

    @Override
    public int compareTo(final Vec3i other) {
        if (getY() != other.getY()) {
            return Integer.compare(getY(), other.getY());
        }
        return getZ() != other.getZ() ? Integer.compare(getZ(), other.getZ()) : Integer.compare(getX(), other.getX());
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Vec3i v && v.getX() == getX() && v.getY() == getY() && v.getZ() == getZ();
    }

    @Override
    public int hashCode() {
        return (getY() + getZ() * 31) * 31 + getX();
    }

    @Override
    public String toString() {
        // Prints as [x, y, z], for example [1, 2, 3]; the game's vector prints named fields
        // instead, such as Vec3i{x=1, y=2, z=3}.
        return "[" + getX() + ", " + getY() + ", " + getZ() + "]";
    }
}
