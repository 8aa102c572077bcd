package com.valsalor.sgcraft.mod.client.gate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Pegasus gate ring model, read from a stream of named groups of textured triangles,
 * with the ring's outer radius and the radial band of its screens measured on load.
 */
public final class PegasusGateModel {

    /** Symbol slots around the ring. */
    public static final int CHEVRONS = 9;
    /** Screens around the ring. */
    public static final int SCREENS = 36;

    /** Degrees each symbol slot turns the ring. */
    public static final double SECTION_ANGLE = 360.0 / CHEVRONS; // 40
    /** Degrees between neighbouring screens. */
    public static final double SCREEN_ANGLE = 360.0 / SCREENS; // 10
    /** Angle in degrees beyond which adjacent faces keep a hard edge. */
    private static final double CREASE = 40.0;

    /**
     * Group name to its triangles; a repeated "g" name appends to the same list, so split groups
     * merge.
     */
    private final Map<String, List<double[]>> groups = new HashMap<>();
    /**
     * Per-group cache of corner normals, filled on first request; stale only if groups change,
     * which they never do after load.
     */
    private final Map<String, List<double[]>> smoothNormals = new HashMap<>();

    private double outerRadius;
    private double screenInner;
    private double screenOuter;

    private PegasusGateModel() {
    }

    /** Parses the exported object stream. */
    public static PegasusGateModel load(final InputStream in) throws IOException {
        final PegasusGateModel model = new PegasusGateModel();
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // Corner indices in "t" lines count from 0 within the current group, since each "g"
            // starts a fresh corner list; a "v" or "t" before any "g" throws.
            List<double[]> corners = null;
            List<double[]> tris = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines split to a single empty field and fall through to default.
                final String[] f = line.trim().split("\\s+");
                switch (f[0]) {
                    case "g" -> {
                        corners = new ArrayList<>();
                        tris = model.groups.computeIfAbsent(f[1], k -> new ArrayList<>());
                    }
                    // Five numbers per corner: x, y, z, u, v.
                    case "v" -> corners.add(new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                        Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5])});
                    case "t" -> {
                        final double[] t = new double[15];
                        // Each triangle copies its corners by value, so later edits to one
                        // triangle never reach another.
                        for (int k = 0; k < 3; k++) System.arraycopy(corners.get(Integer.parseInt(f[1 + k])), 0, t, k * 5, 5);
                        tris.add(t);
                    }
                    default -> {
                    }
                }
            }
        }
        // Runs after parsing so the radii see every group, however the stream orders them.
        model.measure();
        return model;
    }

    /** Largest radial distance reached by the front faces. */
    public double outerRadius() {
        return this.outerRadius;
    }

    /** Radial extent of the SCREENS. */
    public double screenInner() {
        return this.screenInner;
    }

    public double screenOuter() {
        return this.screenOuter;
    }

    /** Triangles of a group (15 doubles each: three corners of position + uv); empty when absent. */
    public List<double[]> group(final String name) {
        final List<double[]> g = this.groups.get(name);
        // A fresh list each time, so callers adding to it never change the model.
        return g != null ? g : new ArrayList<>();
    }

    /**
     * Smoothed corner normals for a group: area-weighted averages of the adjacent faces that
     * lie within the crease angle of the corner's own face, so sharper edges stay hard.
     */
    public List<double[]> cornerNormals(final String name) {
        final List<double[]> cached = this.smoothNormals.get(name);
        if (cached != null) return cached;
        final List<double[]> tris = this.group(name);
        final Map<String, List<double[]>> round = new HashMap<>();
        final List<double[]> faceNormals = new ArrayList<>();
        for (final double[] t : tris) {
            final double[] n = normal(t);
            // The cross product's length is twice the triangle area; it is recomputed here because
            // normal() returns it already normalised.
            final double ux = t[5] - t[0], uy = t[6] - t[1], uz = t[7] - t[2];
            final double vx = t[10] - t[0], vy = t[11] - t[1], vz = t[12] - t[2];
            final double cx = uy * vz - uz * vy, cy = uz * vx - ux * vz, cz = ux * vy - uy * vx;
            final double area = Math.sqrt(cx * cx + cy * cy + cz * cz) / 2.0;
            final double[] weighted = {n[0], n[1], n[2], area};
            faceNormals.add(weighted);
            // Corners are matched by rounded position, not by index, so faces from different "v"
            // runs still share a smoothed normal.
            for (int k = 0; k < 3; k++) round.computeIfAbsent(cornerKey(t, k), key -> new ArrayList<>()).add(weighted);
        }
        // cos 40° is about 0.766; a neighbour whose unit normal's dot with the face's own falls
        // below it is left out.
        final double creaseCos = Math.cos(Math.toRadians(CREASE));
        final List<double[]> normals = new ArrayList<>();
        for (int i = 0; i < tris.size(); i++) {
            final double[] t = tris.get(i);
            final double[] own = faceNormals.get(i);
            final double[] out = new double[9];
            for (int k = 0; k < 3; k++) {
                double sx = 0, sy = 0, sz = 0;
                for (final double[] n : round.get(cornerKey(t, k))) {
                    // The face itself always passes, its dot with itself being 1, so the sum is
                    // empty only when areas are zero or normals cancel.
                    if (n[0] * own[0] + n[1] * own[1] + n[2] * own[2] >= creaseCos) {
                        sx += n[0] * n[3];
                        sy += n[1] * n[3];
                        sz += n[2] * n[3];
                    }
                }
                double l = Math.sqrt(sx * sx + sy * sy + sz * sz);
                // Falls back to the flat face normal rather than dividing by a near-zero length.
                if (l < 1e-15) {
                    sx = own[0];
                    sy = own[1];
                    sz = own[2];
                    l = 1;
                }
                out[3 * k] = sx / l;
                out[3 * k + 1] = sy / l;
                out[3 * k + 2] = sz / l;
            }
            normals.add(out);
        }
        this.smoothNormals.put(name, normals);
        return normals;
    }

    /** Unit normal of a triangle. */
    public static double[] normal(final double[] t) {
        final double ux = t[5] - t[0], uy = t[6] - t[1], uz = t[7] - t[2];
        final double vx = t[10] - t[0], vy = t[11] - t[1], vz = t[12] - t[2];
        final double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        final double l = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A degenerate triangle gets +Z instead of a NaN normal.
        return l < 1e-15 ? new double[] {0, 0, 1} : new double[] {nx / l, ny / l, nz / l};
    }

    private static String cornerKey(final double[] t, final int k) {
        // Rounds to 1/10000 of a unit, e.g. 0.12344 and 0.12341 both key as 1234, so tiny export
        // drift still welds corners.
        return Math.round(t[5 * k] * 10000) + "," + Math.round(t[5 * k + 1] * 10000) + "," + Math.round(t[5 * k + 2] * 10000);
    }

    /** Measures the outer radius and the screen band from the model's own faces. */
    private void measure() {
        for (final double[] t : this.group("front")) {
            // Radius is measured in the XY plane only, ignoring depth.
            for (int k = 0; k < 3; k++) this.outerRadius = Math.max(this.outerRadius, Math.hypot(t[5 * k], t[5 * k + 1]));
        }
        // With no front-facing screen faces, screenInner stays at MAX_VALUE and screenOuter at 0.
        this.screenInner = Double.MAX_VALUE;
        for (final double[] t : this.group("screen")) {
            // A normal Z of 0.9 allows a tilt of about 26° off the view axis.
            if (normal(t)[2] < 0.9) continue; // only faces turned to the front count
            for (int k = 0; k < 3; k++) {
                final double r = Math.hypot(t[5 * k], t[5 * k + 1]);
                this.screenInner = Math.min(this.screenInner, r);
                this.screenOuter = Math.max(this.screenOuter, r);
            }
        }
    }
}
