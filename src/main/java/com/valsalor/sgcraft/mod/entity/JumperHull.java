package com.valsalor.sgcraft.mod.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The jumper's body as boxes in local space: the cockpit faces {@code +z},
 * the rear hatch and its ramp lie at {@code -z}. The boxes are turned to the
 * jumper's yaw to build its collision shapes, and the same numbers answer
 * whether a point lies inside the hull.
 */
public final class JumperHull {

    /** The ramp's length beyond the hull. */
    public static final double RAMP_LENGTH = 2.55;

    private static final double INSIDE = 1.25, OUTSIDE = 1.375; // inner and outer half-widths
    private static final double FLOOR = 0.25, ROOF = 2.4, TOP = 2.5;
    private static final double NOSE = 3.5, RAKE = 0.25, STEP = 0.5; // half-length, nose slope, slab height
    private static final double SILL = 1.6; // cockpit console height

    /**
     * Off-axis boxes are cut into pieces at most this wide, so a 2.5-wide deck at 45 degrees
     * becomes 13 slices across.
     */
    private static final double PIECE = 0.2; // slice size for off-axis yaws
    /**
     * Equals NOSE minus the wall inset of 0.125 that the hatch leaves, so the ramp hangs from the
     * rear edge of the cabin.
     */
    private static final double HINGE = 3.375; // where the ramp meets the hull
    private static final double RAMP_TOP = 0.15; // ramp thickness
    private static final double BULKHEAD_FRONT = 0.75, BULKHEAD_BACK = 0.625;
    private static final double DOOR_HALF = 0.5625, DOOR_TOP = 2.25; // bulkhead doorway
    /**
     * Built once on class load and shared; the lists are immutable copies, so callers cannot alter
     * the hull.
     */
    private static final List<AABB> ALWAYS = always();
    /**
     * The shut hatch is the nose shape mirrored onto -z; the ramp replaces it when open.
     */
    private static final List<AABB> HATCH = raked(-1);
    /**
     * The ramp runs from the hinge out to -5.925, along the inner width only.
     */
    private static final List<AABB> RAMP = List.of(
            new AABB(-INSIDE, 0, -HINGE - RAMP_LENGTH, INSIDE, RAMP_TOP, -HINGE));

    /** The parts present whether the rear hatch is shut or open. */
    private static List<AABB> always() {
        final List<AABB> parts = new ArrayList<>(List.of(
                // Deck
                new AABB(-INSIDE, 0, -NOSE, INSIDE, FLOOR, NOSE),
                // Side walls
                new AABB(INSIDE, 0, -NOSE + 0.3, OUTSIDE, TOP, NOSE - 0.3),
                new AABB(-OUTSIDE, 0, -NOSE + 0.3, -INSIDE, TOP, NOSE - 0.3),
                // Roof
                new AABB(-OUTSIDE, ROOF, -2.9, OUTSIDE, TOP, 2.9),
                // Cockpit console and its centre pillar
                new AABB(-INSIDE, 0, 2.75, INSIDE, SILL, NOSE),
                new AABB(-0.25, 0, 2.0, 0.25, SILL, 2.75),
                // Bulkhead between cockpit and cabin, with its doorway lintel
                new AABB(DOOR_HALF, FLOOR, BULKHEAD_BACK, INSIDE, ROOF, BULKHEAD_FRONT),
                new AABB(-INSIDE, FLOOR, BULKHEAD_BACK, -DOOR_HALF, ROOF, BULKHEAD_FRONT),
                new AABB(-DOOR_HALF, DOOR_TOP, BULKHEAD_BACK, DOOR_HALF, ROOF, BULKHEAD_FRONT),
                // Consoles fore of the bulkhead
                new AABB(0.59375, 0, BULKHEAD_FRONT, 1.1875, 1.625, 1.0),
                new AABB(-1.1875, 0, BULKHEAD_FRONT, -0.59375, 1.625, 1.0)));
        // Nose slabs belong to both states, since only the rear end changes with the hatch.
        parts.addAll(raked(1));
        return List.copyOf(parts);
    }

    /** The raked nose ({@code z > 0}) or the shut rear hatch ({@code z < 0}), stepped in slabs. */
    private static List<AABB> raked(final int z) {
        final List<AABB> parts = new ArrayList<>();
        // Five slabs of 0.5 reach 2.5, the hull top; min keeps the last slab from rising past TOP.
        for (int slab = 0; slab < 5; slab++) {
            final double bottom = slab * STEP;
            final double top = Math.min(TOP, bottom + STEP);
            // Each slab steps back by its top height times RAKE, less 0.1: the lowest slab starts
            // at 3.5 - 0.125 - 0.1 = 3.275.
            final double cut = NOSE - top * RAKE - 0.1;
            parts.add(z > 0 ? new AABB(-OUTSIDE, bottom, cut, OUTSIDE, top, NOSE)
                    : new AABB(-OUTSIDE, bottom, -NOSE, OUTSIDE, top, -cut));
        }
        return List.copyOf(parts);
    }

    private JumperHull() {}

    /** The body as slabs, turned onto the jumper at {@code yaw}, with the rear hatch shut or the ramp down. */
    public static List<VoxelShape> shapes(final float yaw, final boolean hatchShut) {
        final List<VoxelShape> slabs = new ArrayList<>();
        final float wrapped = Mth.wrapDegrees(yaw);
        // Measures the distance to the nearest multiple of 90 degrees; wrapDegrees keeps it in
        // -180 to 180 first.
        final boolean snapped = Math.abs(wrapped - Math.round(wrapped / 90.0F) * 90.0F) < 0.5F;
        // Yaws within half a degree of a right angle snap to it, so the turned boxes stay exact.
        final double radians = (snapped ? Math.round(wrapped / 90.0F) * 90.0F : wrapped) * Mth.DEG_TO_RAD;
        add(slabs, ALWAYS, radians, snapped);
        // Exactly one of the two rear pieces is added, never both.
        add(slabs, hatchShut ? HATCH : RAMP, radians, snapped);
        return slabs;
    }

    /**
     * Turns boxes into slabs. Snapped yaws keep each box whole; other yaws
     * slice it into pieces so the axis-aligned outline of each turned piece
     * stays close to the real body.
     */
    private static void add(final List<VoxelShape> slabs, final List<AABB> boxes, final double radians, final boolean snapped) {
        for (final AABB box : boxes) {
            // At least one piece per axis, so zero-width boxes still produce a slab.
            final int across = snapped ? 1 : Math.max(1, Mth.ceil(box.getXsize() / PIECE));
            final int along = snapped ? 1 : Math.max(1, Mth.ceil(box.getZsize() / PIECE));
            for (int i = 0; i < across; i++) {
                for (int j = 0; j < along; j++) {
                    // Boundaries come from fractions of the full size instead of a running sum, so
                    // the last piece ends exactly at maxX.
                    final double x0 = box.minX + box.getXsize() * i / across;
                    final double x1 = box.minX + box.getXsize() * (i + 1) / across;
                    final double z0 = box.minZ + box.getZsize() * j / along;
                    final double z1 = box.minZ + box.getZsize() * (j + 1) / along;
                    slabs.add(turned(x0, x1, box.minY, box.maxY, z0, z1, radians));
                }
            }
        }
    }

    private static VoxelShape turned(final double x0, final double x1, final double y0, final double y1,
            final double z0, final double z1, final double radians) {
        // Turns the four corners of the footprint and keeps their axis-aligned bounds; height is
        // unaffected by yaw.
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (final double x : new double[] { x0, x1 }) {
            for (final double z : new double[] { z0, z1 }) {
                final Vec3 turned = toWorld(new Vec3(x, 0, z), radians);
                minX = Math.min(minX, turned.x);
                maxX = Math.max(maxX, turned.x);
                minZ = Math.min(minZ, turned.z);
                maxZ = Math.max(maxZ, turned.z);
            }
        }
        return Shapes.box(minX, y0, minZ, maxX, y1, maxZ);
    }

    /** Turns a local point onto the jumper at the given angle in radians. */
    public static Vec3 toWorld(final Vec3 local, final double radians) {
        // The negative angle matches toLocal, which turns by the positive yaw; the two are
        // inverses for equal angles.
        return local.yRot((float) -radians);
    }

    /** The inverse: turns a world offset into local space for a yaw in degrees. */
    public static Vec3 toLocal(final Vec3 world, final float yaw) {
        return world.yRot(yaw * Mth.DEG_TO_RAD);
    }

    /** In local space, inside the cabin between deck, roof and inner walls. */
    public static boolean inside(final Vec3 local) {
        // Strict bounds: a point exactly on the deck, roof or inner wall counts as outside.
        return Math.abs(local.x) < INSIDE && local.y > FLOOR && local.y < ROOF && Math.abs(local.z) < NOSE;
    }

    /** Distance from a local point to the nearest outer face of the hull. */
    public static double depthInside(final Vec3 local) {
        // Negative once the point is past any outer face; the nearest face wins, e.g. x = 1.0 deep
        // in the middle gives 0.375.
        return Math.min(Math.min(OUTSIDE - Math.abs(local.x), NOSE - Math.abs(local.z)),
                Math.min(local.y, TOP - local.y));
    }

    /** The full hull in local space, walls included. */
    public static boolean within(final Vec3 local) {
        return Math.abs(local.x) < OUTSIDE && local.y > 0 && local.y < TOP && Math.abs(local.z) < NOSE;
    }
}
