/*
 * Parses a Wavefront OBJ resource into flat vertex arrays, one per material. load reads lines in
 * one pass, collecting positions and UVs into lists indexed from 1. It tracks the current material
 * from usemtl and routes each face to that material's GateGeometry.Builder, dropping faces under
 * names not in the caller's list. Each face is fan-triangulated and given one normal computed from
 * its winding. The returned array lines up index for index with the materials array passed in.
 */
package com.valsalor.sgcraft.mod.client.model;

import com.valsalor.sgcraft.mod.client.gate.GateGeometry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A Wavefront OBJ, read just as far as this mod needs: positions, UVs, faces and {@code usemtl}
 * groups — one bake per material. The face's normal comes out of the winding.
 */
public final class ObjMesh {

    private ObjMesh() {
    }

    // By default the file's v coordinates count from the bottom and are flipped.
    public static float[][] load(final String spec, final String[] materials) throws IOException {
        return load(spec, materials, true);
    }

    /**
     * Faces can refer only to vertices and UVs earlier in the file, since lookups index the lists
     * as read so far. When fromBottom is true each v becomes 1 − v, so 0.25 becomes 0.75.
     */
    public static float[][] load(final String spec, final String[] materials, final boolean fromBottom) throws IOException {
        try (final InputStream in = ObjMesh.class.getResourceAsStream(spec)) {
            if (in == null) {
                throw new IOException(spec + " is missing");
            }

            final List<double[]> positions = new ArrayList<>();
            final List<double[]> uvs = new ArrayList<>();
            final GateGeometry.Builder[] builders = new GateGeometry.Builder[materials.length];
            for (int i = 0; i < builders.length; i++) {
                builders[i] = new GateGeometry.Builder();
            }

            // -1 means no known material yet, so faces before the first matching usemtl are
            // skipped.
            int material = -1;
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // A blank line splits to a single empty token and falls to the default branch.
                final String[] parts = line.trim().split("\\s+");
                switch (parts[0]) {
                    case "v" -> positions.add(new double[] {
                            Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]) });
                    case "vt" -> uvs.add(new double[] {
                            Double.parseDouble(parts[1]),
                            fromBottom ? 1.0D - Double.parseDouble(parts[2]) : Double.parseDouble(parts[2]) });
                    // An unmatched name sets -1 again, which skips faces until the next known
                    // material.
                    case "usemtl" -> material = material(materials, parts[1]);
                    case "f" -> {
                        if (material >= 0) {
                            face(builders[material], parts, positions, uvs);
                        }
                    }
                    default -> {
                        // vn — we work the normal out ourselves; g/s/mtllib/o — one bake per material is it.
                    }
                }
            }

            // A material that received no faces still gets an entry from its untouched builder.
            final float[][] built = new float[builders.length][];
            for (int i = 0; i < builders.length; i++) {
                built[i] = builders[i].build();
            }
            return built;
        }
    }

    /**
     * Linear search returning the first matching index or -1; if a name appears twice in
     * materials, only its first index receives faces.
     */
    private static int material(final String[] materials, final String name) {
        for (int i = 0; i < materials.length; i++) {
            if (materials[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Corner tokens look like v, v/vt, v//vn or v/vt/vn, and only the first two fields are used;
     * indices count from 1, so "3/5" picks positions[2] and uvs[4].
     */
    private static void face(final GateGeometry.Builder builder, final String[] parts,
            final List<double[]> positions, final List<double[]> uvs) {
        // Fan the face's corners into triangles.
        final int corners = parts.length - 1;
        final double[][] p = new double[corners][];
        final double[][] t = new double[corners][];
        for (int i = 0; i < corners; i++) {
            final String[] index = parts[i + 1].split("/");
            p[i] = positions.get(Integer.parseInt(index[0]) - 1);
            // A missing or empty UV field, as in "3//7", gives UV (0, 0).
            t[i] = index.length > 1 && !index[1].isEmpty() ? uvs.get(Integer.parseInt(index[1]) - 1) : new double[] { 0.0D, 0.0D };
        }

        final double[] n = normal(p);
        // Four corners yield triangles (0,1,2) and (0,2,3); a face with fewer than three corners
        // emits nothing.
        for (int i = 1; i + 1 < corners; i++) {
            for (final int k : new int[] { 0, i, i + 1 }) {
                builder.corner(p[k][0], p[k][1], p[k][2], t[k][0], t[k][1], n[0], n[1], n[2]);
            }
        }
    }

    // Newell's method: the winding's outline sum normalizes into the face's own normal.
    private static double[] normal(final double[][] p) {
        // For a counter-clockwise unit square in the xy plane, only the edge from (1,1) to (0,1)
        // adds to z, giving 2, which normalizes to (0, 0, 1).
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (int i = 0; i < p.length; i++) {
            final double[] a = p[i];
            final double[] b = p[(i + 1) % p.length];
            x += (a[1] - b[1]) * (a[2] + b[2]);
            y += (a[2] - b[2]) * (a[0] + b[0]);
            z += (a[0] - b[0]) * (a[1] + b[1]);
        }
        // The floor on the length avoids dividing by zero for a zero-area face, which then gets a
        // zero normal.
        final double length = Math.max(1.0E-9D, Math.sqrt(x * x + y * y + z * z));
        return new double[] { x / length, y / length, z / length };
    }
}
