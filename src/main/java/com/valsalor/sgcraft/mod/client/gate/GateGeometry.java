package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.gate.ChevronSpacing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.OverlayTexture;

/** Triangle geometry as flat float arrays: eight floats per corner (position, uv, normal), three corners per triangle. Helpers emit it to
 * a vertex consumer and turn, squeeze or join such arrays. */
public final class GateGeometry {

    /** Floats per triangle - three corners of position, uv and normal. */
    public static final int FLOATS = 24;

    private GateGeometry() {
    }

    /** Collects corners into a growing float array. */
    public static final class Builder {

        /**
         * 1536 floats is 64 triangles.
         */
        private float[] data = new float[1536];  // growth buffer, doubled when full
        private int size;

        /** Appends one corner. */
        public Builder corner(final double x, final double y, final double z, final double u, final double v, final double nx, final double ny, final double nz) {
            // Room is checked for a whole corner of eight floats before it is written.
            if (this.size + GateGeometry.FLOATS / 3 > this.data.length) this.data = Arrays.copyOf(this.data, this.data.length * 2);
            this.data[this.size++] = (float) x;
            this.data[this.size++] = (float) y;
            this.data[this.size++] = (float) z;
            this.data[this.size++] = (float) u;
            this.data[this.size++] = (float) v;
            this.data[this.size++] = (float) nx;
            this.data[this.size++] = (float) ny;
            this.data[this.size++] = (float) nz;
            return this;
        }

        public float[] build() {
            return Arrays.copyOf(this.data, this.size);
        }
    }

    /** Emits the triangles to {@code buffer} transformed by {@code pose}. */
    public static void emit(final PoseStack.Pose pose, final VertexConsumer buffer, final float[] triangles, final int color, final int light) {
        // Each triangle is written as a quad of four vertices, the last corner repeated
        for (int t = 0; t < triangles.length; t += GateGeometry.FLOATS) {
            for (int corner = 0; corner < 4; corner++) {
                // Corner indices 0, 1, 2, 2 - the repeated last corner makes a degenerate quad
                // that draws the same triangle.
                final int c = t + GateGeometry.FLOATS / 3 * Math.min(corner, 2);
                buffer.addVertex(pose, triangles[c], triangles[c + 1], triangles[c + 2])
                    .setColor(color)
                    .setUv(triangles[c + 3], triangles[c + 4])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    // the normal is transformed by the pose as well
                    .setNormal(pose, triangles[c + 5], triangles[c + 6], triangles[c + 7]);
            }
        }
    }

    /** The triangles with each corner moved around the gate axis to the angle {@link ChevronSpacing#squeeze} gives for
     * {@code spacingDegrees}. A spacing of 40 degrees returns the triangles unchanged. Memoized - one array per (piece, spacing). */
    public static float[] squeezed(final float[] triangles, final double spacingDegrees) {
        // 40 degrees is the spacing the model is built for, so the source array itself is returned
        // and nothing is cached.
        if (spacingDegrees == ChevronSpacing.STANDARD) return triangles;
        // The cache key is array identity, so an equal copy of a piece gets its own entry; entries
        // are never removed, and the map is not synchronized.
        return GateGeometry.SQUEEZED.computeIfAbsent(triangles, key -> new HashMap<>())
            .computeIfAbsent(spacingDegrees, key -> GateGeometry.squeeze(triangles, spacingDegrees));
    }

    // keyed by array identity, then by spacing
    private static final Map<float[], Map<Double, float[]>> SQUEEZED = new IdentityHashMap<>();

    private static float[] squeeze(final float[] triangles, final double spacingDegrees) {
        final float[] out = triangles.clone();
        for (int corner = 0; corner < out.length; corner += GateGeometry.FLOATS / 3) {
            final double radius = Math.hypot(out[corner], out[corner + 1]);
            if (radius == 0) continue;  // a corner on the axis has no angle
            // The angle is in degrees in the range -180 to 180, measured from +x toward +y.
            final double angle = Math.toDegrees(Math.atan2(out[corner + 1], out[corner]));
            final double delta = Math.toRadians(ChevronSpacing.squeeze(angle, spacingDegrees) - angle);
            GateGeometry.turn(out, corner, delta);
            // Offset 5 is the normal's x, so the normal turns by the same delta as its position.
            GateGeometry.turn(out, corner + 5, delta);  // the normal turns with the face
        }
        return out;
    }

    /** The triangles with every corner turned about the gate axis by {@code degrees}, normals included. */
    public static float[] turned(final float[] triangles, final double degrees) {
        final float[] out = triangles.clone();
        final double delta = Math.toRadians(degrees);
        for (int corner = 0; corner < out.length; corner += GateGeometry.FLOATS / 3) {
            GateGeometry.turn(out, corner, delta);
            GateGeometry.turn(out, corner + 5, delta);  // the normal turns with the face
        }
        return out;
    }

    /** Concatenates part arrays into one. */
    public static float[] joined(final List<float[]> parts) {
        int size = 0;
        for (final float[] part : parts) size += part.length;
        final float[] out = new float[size];
        int at = 0;
        for (final float[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }

    /**
     * Turns only x and y; z, the gate axis, stays as it is.
     */
    private static void turn(final float[] data, final int at, final double delta) {
        final double cos = Math.cos(delta);
        final double sin = Math.sin(delta);
        final double x = data[at];
        final double y = data[at + 1];
        data[at] = (float) (x * cos - y * sin);
        data[at + 1] = (float) (x * sin + y * cos);
    }
}
