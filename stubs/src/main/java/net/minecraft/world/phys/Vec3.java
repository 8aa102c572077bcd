// Stand-in for Minecraft's net.minecraft.world.phys.Vec3: only the members the mod calls.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

import org.joml.Vector3f;

/** An immutable vector of doubles: a position, a motion or a direction. */
public class Vec3 implements Position {

    /** A vector as a list of its three coordinates. */
    public static final Codec<Vec3> CODEC = Codec.DOUBLE.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new Vec3(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Vec3 needs 3 coordinates, got " + list),
            vec -> List.of(vec.x, vec.y, vec.z));
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atLowerCornerOf(final Vec3i pos) {
        return new Vec3(pos.getX(), pos.getY(), pos.getZ());
    }

    public static Vec3 atCenterOf(final Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public static Vec3 atBottomCenterOf(final Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /** The unit look vector for a pitch ({@code xRot}) and yaw ({@code yRot}) in degrees, as entities use them. */
    public static Vec3 directionFromRotation(final float xRot, final float yRot) {
        // Unlike Minecraft, which works this out in floats through its own sine lookup table, this
        // stub uses double Math.sin and Math.cos, so its vectors can differ slightly in the low
        // digits.
        final double yaw = Math.toRadians(-yRot) - Math.PI;
        final double pitch = Math.toRadians(-xRot);
        final double horizontal = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    @Override
    public double x() {
        return this.x;
    }

    @Override
    public double y() {
        return this.y;
    }

    @Override
    public double z() {
        return this.z;
    }

    public Vec3 add(final double dx, final double dy, final double dz) {
        return new Vec3(this.x + dx, this.y + dy, this.z + dz);
    }

    public Vec3 add(final Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vec3 subtract(final double dx, final double dy, final double dz) {
        return add(-dx, -dy, -dz);
    }

    public Vec3 subtract(final Vec3 other) {
        return add(-other.x, -other.y, -other.z);
    }

    public Vec3 scale(final double factor) {
        return new Vec3(this.x * factor, this.y * factor, this.z * factor);
    }

    public Vec3 multiply(final double fx, final double fy, final double fz) {
        return new Vec3(this.x * fx, this.y * fy, this.z * fz);
    }

    public Vec3 multiply(final Vec3 factors) {
        return multiply(factors.x, factors.y, factors.z);
    }

    public Vec3 reverse() {
        return scale(-1.0);
    }

    public double dot(final Vec3 other) {
        return this.x * other.x + this.y * other.y + this.z * other.z;
    }

    public Vec3 cross(final Vec3 other) {
        return new Vec3(this.y * other.z - this.z * other.y, this.z * other.x - this.x * other.z, this.x * other.y - this.y * other.x);
    }

    public double lengthSqr() {
        return dot(this);
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    public double horizontalDistanceSqr() {
        return this.x * this.x + this.z * this.z;
    }

    public double horizontalDistance() {
        return Math.sqrt(horizontalDistanceSqr());
    }

    /** This vector scaled to length 1; a vector too short to have a direction gives zero. */
    public Vec3 normalize() {
        final double length = length();
        return length < 1.0E-5 ? ZERO : new Vec3(this.x / length, this.y / length, this.z / length);
    }

    public double distanceToSqr(final double px, final double py, final double pz) {
        final double dx = px - this.x;
        final double dy = py - this.y;
        final double dz = pz - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(final Vec3 other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceTo(final Vec3 other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public boolean closerThan(final Vec3 other, final double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    /** Turned by {@code angle} radians about the y axis. */
    public Vec3 yRot(final float angle) {
        // Minecraft takes this sine and cosine as floats from its lookup table, while this stub
        // uses exact doubles, so turned vectors can differ slightly in the low digits.
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        return new Vec3(this.x * cos + this.z * sin, this.y, this.z * cos - this.x * sin);
    }

    public Vector3f toVector3f() {
        return new Vector3f((float) this.x, (float) this.y, (float) this.z);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Vec3 v && Double.compare(v.x, this.x) == 0 && Double.compare(v.y, this.y) == 0
                && Double.compare(v.z, this.z) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(this.x) * 31 + Double.hashCode(this.y)) * 31 + Double.hashCode(this.z);
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
