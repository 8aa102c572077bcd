package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.gate.GateSize;

import java.util.Optional;

import net.minecraft.world.phys.Vec3;

/**
 * The shape of a gate at one size: its ring pattern and the dimensions of its opening and kawoosh.
 *
 * <p>The standard gate has radius 2; {@link #supergate supergates} have radius 4 to 30. In a pattern, 0 is empty,
 * 1 is a ring block and 2 is a chevron; rows run top to bottom and columns left to right.
 */
public final class GateShape {
    public static final int EMPTY = 0;
    public static final int RING = 1;
    public static final int CHEVRON = 2;

    public static final int MIN_SUPERGATE_RADIUS = 4;
    public static final int MAX_SUPERGATE_RADIUS = 30;

    /** The standard gate's ring radii; a supergate's scale is measured against the outer one. */
    private static final double STANDARD_RING_INNER = 2.0;
    private static final double STANDARD_RING_OUTER = 2.5;
    private static final double STANDARD_RING_DEPTH = 0.25;
    private static final double SUPERGATE_RING_DEPTH = 1.0;
    /**
     * Angles in degrees from +x, counterclockwise; 90 is the top chevron, and 250 and -70 are the
     * bottom pair.
     */
    private static final double[] CHEVRON_ANGLES = {250, 210, 170, 130, 90, 50, 10, -30, -70};
    private static final int MAX_KAWOOSH_BLOCKS = 4096;

    public static final GateShape STANDARD = new GateShape(2, new int[][]{
            {2, 1, 2, 1, 2},
            {1, 0, 0, 0, 1},
            {2, 0, 0, 0, 2},
            {1, 0, 0, 0, 1},
            {2, 1, 0, 1, 2},
    }, 1.0, false);

    /**
     * Shapes are cached per radius and built lazily; this is synchronized in supergate.
     */
    private static final GateShape[] SUPERGATES = new GateShape[MAX_SUPERGATE_RADIUS + 1];

    private final int radius;
    private final int[][] pattern;
    private final double scale;
    private final boolean supergate;

    private GateShape(final int radius, final int[][] pattern, final double scale, final boolean supergate) {
        this.radius = radius;
        this.pattern = pattern;
        this.scale = scale;
        this.supergate = supergate;
    }

    public static synchronized GateShape supergate(final int radius) {
        if (radius < MIN_SUPERGATE_RADIUS || radius > MAX_SUPERGATE_RADIUS) {
            throw new IllegalArgumentException(
                    "A supergate's radius is from " + MIN_SUPERGATE_RADIUS + " to " + MAX_SUPERGATE_RADIUS
                            + ", not " + radius);
        }
        if (SUPERGATES[radius] == null) {
            // Scale matches the outer edge to the standard ring: radius 4 gives 4.5/2.5 = 1.8.
            SUPERGATES[radius] = new GateShape(radius, circle(radius), (radius + 0.5) / STANDARD_RING_OUTER, true);
        }
        return SUPERGATES[radius];
    }

    public static Optional<GateShape> of(final GateSize size) {
        // Radius 3 and anything outside 4..30 have no shape.
        if (size.radius() == 2) {
            return Optional.of(STANDARD);
        }
        return size.radius() >= MIN_SUPERGATE_RADIUS && size.radius() <= MAX_SUPERGATE_RADIUS
                ? Optional.of(supergate(size.radius()))
                : Optional.empty();
    }

    /**
     * The shape for {@code radius}, or the standard one if no gate has that size.
     */
    public static GateShape ofRadius(final int radius) {
        return GateSize.of(radius).flatMap(GateShape::of).orElse(STANDARD);
    }

    public GateSize size() {
        return new GateSize(this.radius);
    }

    public int radius() {
        return this.radius;
    }

    /** The ring's height, in blocks. */
    public int height() {
        return 2 * this.radius + 1;
    }

    public boolean isSupergate() {
        return this.supergate;
    }

    /** The height of the ring's center above the base, in blocks. */
    public double centerY() {
        return this.radius;
    }

    public double scale() {
        return this.scale;
    }

    /** How much deeper along its axis the ring is than the standard one. */
    public double depthScale() {
        // A supergate is 1.0/0.25 = 4 times as deep.
        return this.supergate ? SUPERGATE_RING_DEPTH / STANDARD_RING_DEPTH : 1.0;
    }

    public double ringInnerRadius() {
        return STANDARD_RING_INNER * this.scale;
    }

    /** The cell at this position relative to the bottom center of the ring, or {@link #EMPTY} out of its bounds. */
    public int cellAt(final int x, final int y) {
        if (Math.abs(x) > this.radius || y < 0 || y >= this.height()) {
            return EMPTY;
        }
        // The pattern's rows run top down, so y flips: y=0 is the bottom row.
        return this.pattern[this.height() - 1 - y][this.radius + x];
    }

    /** The opening's lowest point above the ground, in blocks. */
    public double openingFloor() {
        // The floor never drops below half a block above the ground.
        return this.supergate ? Math.max(0.5, this.centerY() - this.ringInnerRadius()) : 0.5;
    }

    /** The opening's highest point above the ground, in blocks. */
    public double openingTop() {
        // The standard ring's opening spans 0.5 to 3.5.
        return this.supergate ? this.centerY() + this.ringInnerRadius() : this.height() - 1.5;
    }

    public double openingHalfWidth() {
        return this.supergate ? this.ringInnerRadius() : this.radius - 0.5;
    }

    /** Half the opening's height, in blocks. */
    public double openingRadius() {
        return (this.openingTop() - this.openingFloor()) / 2.0;
    }

    /**
     * Half the opening's width at this height: its full width for standard ones, and its chord at that point in a
     * supergate.
     */
    public double openingHalfWidthAt(final double y) {
        if (!this.supergate) {
            return this.openingHalfWidth();
        }
        final double dy = y - this.centerY();
        return Math.sqrt(Math.max(0.0, this.ringInnerRadius() * this.ringInnerRadius() - dy * dy));
    }

    /** Whether a point lies in the opening, for coordinates measured out from the center. */
    public boolean inOpening(final double x, final double y) {
        if (!this.supergate) {
            return Math.abs(x) <= this.openingHalfWidth();
        }
        final double dy = y - this.centerY();
        return x * x + dy * dy <= this.ringInnerRadius() * this.ringInnerRadius();
    }

    /** The corners of the kawoosh's box, relative to the base. */
    public Vec3 kawooshMin() {
        return this.supergate ? new Vec3(-(this.radius - 0.5), 0.5, 0.5) : new Vec3(-1.5, 0.5, 0.5);
    }

    public Vec3 kawooshMax() {
        return this.supergate ? new Vec3(this.radius - 0.5, 2 * this.radius - 0.5, 2 * this.radius - 0.5)
                : new Vec3(1.5, 3.5, 5.5);
    }

    /** How many blocks deep the kawoosh reaches (see {@link #inKawooshBore}). */
    public int kawooshBlocksDeep() {
        // Radius 4 gives ceil(2.5*1.8 - 1) = ceil(3.5) = 4 blocks.
        return this.supergate ? (int) Math.ceil(STANDARD_RING_OUTER * this.scale - 1.0) : 3;
    }

    /** Whether a cell is part of the kawoosh's solid barrel, for cell offsets measured out of the center. */
    public boolean inKawooshBore(final int x, final int y) {
        if (!this.supergate) {
            return Math.abs(x) <= 1 && y >= 1 && y <= 3;
        }
        // the bore is the larger of the ring's inner radius and the cells inside the ring, less a quarter block
        final double bore = Math.max(this.ringInnerRadius(), this.radius - 0.5) - 0.25;
        return y >= 1 && Math.hypot(x, y - this.centerY()) <= bore;
    }

    /** The most blocks the kawoosh may affect. */
    public int maxKawooshBlocks() {
        return MAX_KAWOOSH_BLOCKS;
    }

    /**
     * A supergate's ring pattern: every cell a circle of radius {@code radius} passes through, with a chevron on the
     * ring cell nearest each of {@link #CHEVRON_ANGLES}, and the bottom center cell left empty for the base.
     */
    private static int[][] circle(final int radius) {
        final int size = 2 * radius + 1;
        final int[][] pattern = new int[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = -radius; x <= radius; x++) {
                if (circleCrossesCell(x, y - radius, radius)) {
                    pattern[size - 1 - y][radius + x] = RING;
                }
            }
        }
        for (final double angle : CHEVRON_ANGLES) {
            final double a = Math.toRadians(angle);
            // points on the left half are found on the right half and mirrored, so the chevrons are symmetric
            final boolean mirror = Math.cos(a) < -1e-9;
            // rounded so float jitter doesn't pick a neighbouring cell
            final double px = round6(Math.abs(radius * Math.cos(a)));
            final double py = round6(radius * Math.sin(a));
            int bestX = 0;
            int bestY = 0;
            double best = Double.MAX_VALUE;
            for (int y = 0; y < size; y++) {
                for (int x = -radius; x <= radius; x++) {
                    if (pattern[size - 1 - y][radius + x] != RING) {
                        continue;
                    }
                    // y - radius converts the row index to a height relative to the center,
                    // matching py.
                    final double d = Math.hypot(x - px, y - radius - py);
                    if (d < best) {
                        best = d;
                        bestX = x;
                        bestY = y;
                    }
                }
            }
            // Left-half chevrons use the cell found for the mirrored right-half angle, with x
            // negated.
            pattern[size - 1 - bestY][radius + (mirror ? -bestX : bestX)] = CHEVRON;
        }
        // Cleared last, so neither a ring nor a chevron takes the base's cell.
        pattern[size - 1][radius] = EMPTY;
        return pattern;
    }

    private static double round6(final double x) {
        return Math.round(x * 1_000_000) / 1_000_000.0;
    }

    /** Whether the unit cell with these offsets from the center has any of a circle of radius {@code r} inside it. */
    private static boolean circleCrossesCell(final int cx, final int cy, final double r) {
        // distance from the circle's center to the nearest and farthest points of the cell
        final double nx = Math.max(Math.abs(cx) - 0.5, 0);
        final double ny = Math.max(Math.abs(cy) - 0.5, 0);
        final double fx = Math.abs(cx) + 0.5;
        final double fy = Math.abs(cy) + 0.5;
        // True only if the circle passes through the cell, with its nearest point inside the
        // circle and its farthest outside. A cell it only touches does not count.
        return Math.hypot(nx, ny) < r && Math.hypot(fx, fy) > r;
    }
}
