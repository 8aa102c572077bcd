package com.valsalor.sgcraft.mod.client.gate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Universe gate ring model, in model units: a body turned from the face profile
 * ({@link #faceZ}), and the chevron, relief and detail parts read from a stream of named groups of
 * triangles.
 *
 * <p>The stream has lines {@code g <name>} starting a group ({@code chevron}, {@code relief} or
 * {@code detail}), {@code v <x> <y> <z>} adding a corner to it and {@code t <a> <b> <c>} adding a
 * triangle of its corners, counted from 0; any other line is skipped. The chevron is given once,
 * pointing along +X, and is placed at every chevron slot.</p>
 */
public final class UniverseGateModel {

    /** Part ids handed to {@link Sink#triangle}. */
    private static final int BODY = 0;
    private static final int CHEVRON = 1;
    private static final int RELIEF = 2;
    private static final int DETAIL = 3;
    /** Chevron slots around the ring; slot 0 is at the top. */
    private static final int CHEVRONS = 9;

    /** The body's inner and outer radius. */
    private static final double INNER = 2.64;
    private static final double OUTER = 3.411;
    /** The face's height at the inner and at the outer edge: it slopes back toward the rim. */
    private static final double INNER_Z = 0.26;
    private static final double OUTER_Z = 0.20;

    /** Receives the model's triangles, each with its part id and unit normal. */
    @FunctionalInterface
    public interface Sink {
        void triangle(int partId, double[] v0, double[] v1, double[] v2, double[] normal);
    }

    /** Group name to its triangles, nine doubles each (three corners of x, y, z). */
    private final Map<String, List<double[]>> groups = new HashMap<>();

    private UniverseGateModel() {
    }

    /** Parses the model stream. */
    public static UniverseGateModel load(final InputStream in) throws IOException {
        final UniverseGateModel model = new UniverseGateModel();
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // A "v" or "t" before any "g" throws, as there is no group to add it to.
            List<double[]> corners = null;
            List<double[]> tris = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // Leading spaces are trimmed; a blank line splits to a single empty field and
                // falls to the default case.
                final String[] f = line.trim().split("\\s+");
                switch (f[0]) {
                    case "g" -> {
                        // Corners start afresh with each "g", so "t" indices count only that
                        // group's "v" lines; a group name seen again adds triangles to the same
                        // list.
                        corners = new ArrayList<>();
                        tris = model.groups.computeIfAbsent(f[1], k -> new ArrayList<>());
                    }
                    // A line with fewer than three numbers, or one that does not parse, throws and
                    // stops the load.
                    case "v" -> corners.add(new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])});
                    case "t" -> {
                        final double[] t = new double[9];
                        // An index outside the group's corners throws IndexOutOfBoundsException.
                        for (int k = 0; k < 3; k++) System.arraycopy(corners.get(Integer.parseInt(f[1 + k])), 0, t, k * 3, 3);
                        tris.add(t);
                    }
                    default -> {
                    }
                }
            }
        }
        return model;
    }

    /** Hands every triangle to the sink: the body turned in {@code steps} segments, the chevron at each slot, then relief and detail. */
    public void build(final Sink sink, final int steps) {
        for (int s = 0; s < steps; s++) {
            // steps must be positive for a body; with 0 no body is emitted.
            final double a0 = Math.TAU * s / steps;
            final double a1 = Math.TAU * (s + 1) / steps;
            // Front and back faces follow the profile; the back mirrors the front and runs the
            // other way round, so it faces backward.
            quad(sink, at(INNER, a0, 1), at(OUTER, a0, 1), at(OUTER, a1, 1), at(INNER, a1, 1));
            // Each back quad lists the front's corners in reverse order, so its normal points to
            // -Z.
            quad(sink, at(INNER, a1, -1), at(OUTER, a1, -1), at(OUTER, a0, -1), at(INNER, a0, -1));
            // The outer wall faces out, the inner wall in toward the bore.
            quad(sink, at(OUTER, a0, -1), at(OUTER, a1, -1), at(OUTER, a1, 1), at(OUTER, a0, 1));
            quad(sink, at(INNER, a0, 1), at(INNER, a1, 1), at(INNER, a1, -1), at(INNER, a0, -1));
        }
        for (int slot = 0; slot < CHEVRONS; slot++) {
            // Slots run clockwise from the top, one chevron spacing apart.
            final double turn = Math.toRadians(90 - slot * StargateBaseRenderer.CHEVRON_SPACING);
            for (final double[] t : this.group("chevron")) emit(sink, CHEVRON, turned(t, turn));
        }
        for (final double[] t : this.group("relief")) emit(sink, RELIEF, t);
        for (final double[] t : this.group("detail")) emit(sink, DETAIL, t);
    }

    /** The height of the front face at {@code radius}; the back face lies at the same depth behind. */
    public static double faceZ(final double radius) {
        // A straight line from 0.26 at the inner radius to 0.20 at the outer; radius 3.0255,
        // halfway, gives 0.23. Radii outside the ring carry the slope on.
        return INNER_Z + (OUTER_Z - INNER_Z) * (radius - INNER) / (OUTER - INNER);
    }

    /** The chevron's triangles as given, pointing along +X: nine doubles each. */
    public List<double[]> chevronSurface() {
        return this.group("chevron");
    }

    private List<double[]> group(final String name) {
        // A missing group gives an empty list, so that part emits nothing rather than failing.
        return this.groups.getOrDefault(name, List.of());
    }

    /** A corner of the body at {@code radius} and {@code angle}, on the front face ({@code side} 1) or the back (-1). */
    private static double[] at(final double radius, final double angle, final int side) {
        return new double[] {radius * Math.cos(angle), radius * Math.sin(angle), side * faceZ(radius)};
    }

    /** A body quad as two triangles sharing the diagonal a-c. */
    private static void quad(final Sink sink, final double[] a, final double[] b, final double[] c, final double[] d) {
        final double[] t = new double[9];
        System.arraycopy(a, 0, t, 0, 3);
        System.arraycopy(b, 0, t, 3, 3);
        System.arraycopy(c, 0, t, 6, 3);
        emit(sink, BODY, t);
        // The same array is reused for the second triangle a-c-d; emit copies each corner out, so
        // the first triangle is not changed.
        System.arraycopy(c, 0, t, 3, 3);
        System.arraycopy(d, 0, t, 6, 3);
        emit(sink, BODY, t);
    }

    /** A triangle turned about the gate axis by {@code radians}. */
    private static double[] turned(final double[] t, final double radians) {
        final double cos = Math.cos(radians);
        final double sin = Math.sin(radians);
        // Cloned so each corner's z carries over unchanged; only x and y turn.
        final double[] out = t.clone();
        for (int k = 0; k < 9; k += 3) {
            out[k] = t[k] * cos - t[k + 1] * sin;
            out[k + 1] = t[k] * sin + t[k + 1] * cos;
        }
        return out;
    }

    private static void emit(final Sink sink, final int part, final double[] t) {
        final double ux = t[3] - t[0], uy = t[4] - t[1], uz = t[5] - t[2];
        final double vx = t[6] - t[0], vy = t[7] - t[1], vz = t[8] - t[2];
        // The normal is (b - a) × (c - a), so corners listed anticlockwise as seen face toward it.
        final double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        final double l = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A degenerate triangle gets +Z instead of a NaN normal.
        final double[] normal = l < 1e-15 ? new double[] {0, 0, 1} : new double[] {nx / l, ny / l, nz / l};
        sink.triangle(part, Arrays.copyOfRange(t, 0, 3), Arrays.copyOfRange(t, 3, 6), Arrays.copyOfRange(t, 6, 9), normal);
    }
}
