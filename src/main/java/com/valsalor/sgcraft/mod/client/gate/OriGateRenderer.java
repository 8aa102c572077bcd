package com.valsalor.sgcraft.mod.client.gate;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.OriGate;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * The Ori gate in the world: a metal ring built at runtime, with glowing
 * spines, an energy band and lightning between lit segments.
 */
public final class OriGateRenderer implements GateTypeRenderer {

    private static final Identifier METAL = SGCraft.id("textures/gate/ori/ring.png");

    // The ring's radii and depth, in block units.
    private static final double INNER = 2.0;
    private static final double OUTER = 2.875;

    /**
     * Where the metal tiles end, a little inside the outer radius: 2.875 - 0.4375 = 2.4375. Tile
     * widths and the band are measured from here, not from OUTER.
     */
    private static final double METAL_END = OUTER - 0.4375;
    /**
     * Half the ring's thickness along z. Spines, lights, the band and bolt depth are all offsets
     * or multiples of this.
     */
    private static final double HALF_DEPTH = 0.0625;

    // A segment: its tile, two spines along it and the nose block across the
    // mouth.
    private static final double WIDTH = 0.45;
    private static final double SPINE = 0.55;
    private static final double SPINE_PROUD = 0.015;
    private static final double SPINE_START = 0.08;
    private static final double NOSE = 0.12;
    private static final double NOSE_SECTION = 0.7;

    // The energy band over each lit segment.
    private static final double BAND_START = 0.5;
    private static final double BAND_PAST = 0.04;
    private static final double BAND_DEPTH = 1.3;
    private static final int BAND_STEPS = 8;

    // Lightning between two neighboring segments: jagged bolts of a few
    // pieces, re-struck every couple of time units.
    private static final int BOLT_PIECES = 9;
    private static final double WANDER = 0.35;
    private static final double GLOW_WIDTH = 0.05;
    private static final double CORE_WIDTH = 0.016;
    private static final double BRANCH_WIDTH = 0.012;

    private static final float[] RIM = {0.75f, 0.9f, 1f};
    private static final float[] BODY = {0.21000001f, 0.39000002f, 0.6f};
    private static final float[] SPINE_COLOR = {0.55f, 0.8f, 1f};
    private static final float[] ARC_CORE = {0.9f, 0.97f, 1f};
    private static final float[] ARC_GLOW = {0.21000001f, 0.36f, 0.6f};

    private static final int GLOW = ARGB.color(140, 205, 255);

    /**
     * Metal meshes cached by segment count and shared by every gate. The map is concurrent because
     * render states for several gates can ask for the same count.
     */
    private static final Map<Integer, float[]> RINGS = new ConcurrentHashMap<>();

    @Override
    public void submit(StargateBaseRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        final int segments = OriGate.segments(state.shape);
        // The ring is built once for each segment count and reused on later frames, so it must not
        // depend on time or on the gate.
        final float[] metal = RINGS.computeIfAbsent(segments, OriGateRenderer::metal);
        GateFeatureRenderer.submit(
                collector, poseStack.last(), METAL, GateMesh.of(metal),
                ARGB.white(1f), state.lightCoords);

        // Glows are cleared every frame before the early return, so a gate that goes dark keeps
        // none from an earlier frame.
        state.glows.clear();
        final double reach = OriGate.reach(state.view, state.time, segments);
        // With no reach nothing is lit, so only the bare metal is drawn.
        if (reach <= 0) return;

        final double[] glow = new double[segments];
        for (int k = 0; k < segments; k++) glow[k] = OriGate.glow(reach, k);
        final double time = state.time;
        // The block position goes into the bolt seed, so two gates struck in the same time window
        // still get different bolts.
        final int seed = state.blockPos.hashCode();

        collector.submitCustomGeometry(poseStack, GateGlow.SHIELD_TYPE, (pose, buffer) -> {
            for (int k = 0; k < segments; k++) {
                if (glow[k] <= 0) continue;
                lights(pose, buffer, k, segments, glow[k], time);
                band(pose, buffer, k, segments, glow, time);
            }
            // One Random is reseeded for each segment pair, so a pair's bolts depend only on the
            // time window, the pair index and the gate, not on how many pairs came before it.
            final Random random = new Random();
            for (int k = 0; k < segments; k++) {
                final int next = (k + 1) % segments;
                final double strength = Math.max(glow[k], glow[next]);
                if (strength <= 0) continue;
                // The same time window for the whole gate, so its bolts change together.
                random.setSeed((long) Math.floor(time / 2) * 7919L + (long) k * 104729L + seed);
                // A pair is forming while either end is below full glow or the two ends differ. It
                // then always gets three bolts; a settled pair gets one or two.
                final boolean forming = glow[k] < 1 || glow[next] < 1 || glow[k] != glow[next];
                final int bolts = forming ? 3 : 1 + random.nextInt(2);
                for (int b = 0; b < bolts; b++) {
                    bolt(pose, buffer, k, segments, strength, random);
                }
            }
        });
    }

    /** The color of the gate's glow. */
    @Override
    public int glowColor() {
        return GLOW;
    }

    // --- geometry ------------------------------------------------------------

    /** Angle of segment k's center. */
    private static double angle(int k, int segments) {
        // Segment 0 sits at the top (PI / 2) and later segments go counterclockwise. With 9
        // segments they are 40 degrees apart.
        return PI / 2 + 2 * PI * k / segments;
    }

    /** Tangential half-width of a segment's tile, measured at the metal's outer radius. */
    private static double halfWidth(int segments) {
        // A segment's arc at METAL_END, halved, and then scaled by WIDTH. With 9 segments: PI *
        // 2.4375 / 9 * 0.45 ≈ 0.383.
        return PI * METAL_END / segments * WIDTH;
    }

    private static float[] metal(int segments) {
        final GateGeometry.Builder builder = new GateGeometry.Builder();
        final double hw = halfWidth(segments);
        final double hz = HALF_DEPTH;
        // Spines start a little outside the inner edge, 0.16 of a half-width out. lights() uses
        // the same start so the light quads sit on the spines.
        final double spineFrom = INNER + 0.16 * hw;
        for (int k = 0; k < segments; k++) {
            final double angle = angle(k, segments);
            // The segment's own tile on the face ring.
            box(builder, angle, INNER, METAL_END, hw, -hz, hz);
            // The raised spine on the front face.
            box(builder, angle, spineFrom, METAL_END, hw * SPINE, hz, hz + SPINE_PROUD);
            // And the mirrored spine on the back face.
            box(builder, angle, spineFrom, METAL_END, hw * SPINE, -hz - SPINE_PROUD, -hz);
            // A slot's nose block across the mouth, inside the inner edge and
            // thinner than the tiles.
            final double nz = hz * NOSE_SECTION;
            // The nose reaches 2 * NOSE half-widths inward from INNER. lights() uses the same
            // radius, pulled in by 0.002, so its glow sits just in front of the nose's inner face.
            box(builder, angle, INNER - 2 * NOSE * hw, INNER, hw * NOSE_SECTION, -nz, nz);
        }
        return builder.build();
    }

    /** One block: 8 corners, 6 faces. */
    private static void box(GateGeometry.Builder builder, double angle, double r0, double r1,
                            double hw, double z0, double z1) {
        // Corner index bits choose the corner: bit 0 picks radius r0 or r1, bit 1 picks side -hw
        // or hw, bit 2 picks depth z0 or z1.
        final double[] out = {cos(angle), sin(angle), 0};
        final double[] side = {-sin(angle), cos(angle), 0};
        final double[][] c = new double[8][];
        for (int i = 0; i < 8; i++) {
            final double r = (i & 1) == 0 ? r0 : r1;
            final double t = (i & 2) == 0 ? -hw : hw;
            final double z = (i & 4) == 0 ? z0 : z1;
            c[i] = new double[] { out[0] * r + side[0] * t, out[1] * r + side[1] * t, z };
        }
        // Each face's corner order winds counterclockwise when seen from its normal, so the faces
        // point outward.
        face(builder, c[4], c[5], c[7], c[6], 0, 0, 1);
        face(builder, c[0], c[2], c[3], c[1], 0, 0, -1);
        face(builder, c[1], c[3], c[7], c[5], out[0], out[1], 0);
        face(builder, c[0], c[4], c[6], c[2], -out[0], -out[1], 0);
        face(builder, c[2], c[6], c[7], c[3], side[0], side[1], 0);
        face(builder, c[0], c[1], c[5], c[4], -side[0], -side[1], 0);
    }

    private static void face(GateGeometry.Builder builder,
                             double[] a, double[] b, double[] c, double[] d,
                             double nx, double ny, double nz) {
        // Each quad becomes two triangles, a-b-c and a-c-d, sharing the diagonal a-c.
        for (final double[] p : new double[][] { a, b, c, a, c, d }) {
            final double u, v;
            // Front and back faces take uv from x and y. Side faces take u along the tangent to
            // the normal and v from depth, so the texture lines up across faces. Dividing by 2
            // means one texture repeat covers two blocks.
            if (Math.abs(nz) > 0.5) {
                u = p[0] / 2;
                v = p[1] / 2;
            } else {
                u = (-ny * p[0] + nx * p[1]) / 2;
                v = p[2] / 2;
            }
            builder.corner(p[0], p[1], p[2], u, v, nx, ny, nz);
        }
    }

    // --- lights --------------------------------------------------------------

    /** A segment's lights: flat quads just off the spines and the nose block. */
    private static void lights(PoseStack.Pose pose, VertexConsumer buffer,
                               int k, int segments, double glow, double time) {
        final double angle = angle(k, segments);
        final double hw = halfWidth(segments) * SPINE;
        // A slow pulse, phased per segment.
        final double pulse = (0.85 + 0.15 * sin(time * 0.3 + 1.7 * k)) * glow;
        final double from = INNER + 0.16 * halfWidth(segments);
        // Just proud of the spines' outer faces.
        final double z = HALF_DEPTH + SPINE_PROUD + 0.002;
        final int inner = color(SPINE_COLOR, pulse);
        final int outer = color(SPINE_COLOR, pulse * 0.35);
        for (final double face : new double[] { z, -z }) {
            // Bright at the inner end, fading toward the rim.
            vertex(pose, buffer, angle, from, -hw, face, inner);
            vertex(pose, buffer, angle, METAL_END, -hw, face, outer);
            vertex(pose, buffer, angle, METAL_END, hw, face, outer);
            vertex(pose, buffer, angle, from, hw, face, inner);
        }
        // The nose block's light, at the mouth of the gate.
        final double nose = INNER - 2 * NOSE * halfWidth(segments) - 0.002;
        final double nw = halfWidth(segments) * NOSE_SECTION;
        final double nz = HALF_DEPTH * NOSE_SECTION;
        final int core = color(ARC_CORE, pulse);
        // These four corners form a single quad, facing the gate's axis, across the nose's inner
        // face.
        corner(pose, buffer, angle, nose, -nw, -nz, core);
        corner(pose, buffer, angle, nose, nw, -nz, core);
        corner(pose, buffer, angle, nose, nw, nz, core);
        corner(pose, buffer, angle, nose, -nw, nz, core);
    }

    /** The energy band over a segment, fading toward dimmer neighbors, with a
     * slow shimmer. */
    private static void band(PoseStack.Pose pose, VertexConsumer buffer,
                             int k, int segments, double[] glow, double time) {
        final double r0 = (INNER + METAL_END) / 2;
        // The band's outer radius. It sits just beyond METAL_END (2.4375), so the band's outer
        // edge covers the rim.
        final double r1 = 2.455;
        final double z = HALF_DEPTH * BAND_DEPTH;
        // Slow, per-segment phases, so the shimmer rolls around the ring.
        final double shimmer = 0.75 + 0.25 * sin(time * 0.25 + 2.3 * k)
                * sin(time * 0.11 + k);
        final double center = angle(k, segments);
        // The band spans half of the segment's angular spacing on each side, so neighboring bands
        // meet without a gap.
        final double reach = PI / segments;
        for (int s = 0; s < BAND_STEPS; s++) {
            final double t0 = -1 + 2.0 * s / BAND_STEPS;
            final double t1 = -1 + 2.0 * (s + 1) / BAND_STEPS;
            final double b0 = bandBrightness(glow, k, segments, t0) * shimmer;
            final double b1 = bandBrightness(glow, k, segments, t1) * shimmer;
            final double a0 = center + reach * t0;
            final double a1 = center + reach * t1;
            // Both faces, from the rim color inside to the body color outside.
            for (final double face : new double[] { z, -z }) {
                polar(pose, buffer, a0, r0, face, color(RIM, b0));
                polar(pose, buffer, a0, r1, face, color(BODY, b0));
                polar(pose, buffer, a1, r1, face, color(BODY, b1));
                polar(pose, buffer, a1, r0, face, color(RIM, b1));
            }
            // The outer edge joining both faces, dimmer.
            final int edge0 = color(BODY, b0 * 0.6);
            final int edge1 = color(BODY, b1 * 0.6);
            polar(pose, buffer, a0, r1, -z, edge0);
            polar(pose, buffer, a0, r1, z, edge0);
            polar(pose, buffer, a1, r1, z, edge1);
            polar(pose, buffer, a1, r1, -z, edge1);
        }
    }

    /** Band brightness at t in [-1, 1] across segment k, blending toward the
     * dimmer of this segment and the neighbor on that side. */
    private static double bandBrightness(double[] glow, int k, int segments, double t) {
        final int neighbor = t < 0 ? (k - 1 + segments) % segments : (k + 1) % segments;
        final double edge = Math.min(glow[k], glow[neighbor]);
        // At t = 0 the brightness is the segment's own glow; at |t| = 1 it is the dimmer of the
        // two, so both bands agree where they meet. For example, glow 1 beside 0.5 gives 0.55 at
        // the center and 0.275 at the edge.
        return (glow[k] + (edge - glow[k]) * Math.abs(t)) * 0.55;
    }

    /**
     * Lightning between segments k and k+1: a jagged bolt with a glow and a
     * core, sometimes with a short branch.
     */
    private static void bolt(PoseStack.Pose pose, VertexConsumer buffer,
                             int k, int segments, double strength, Random random) {
        final double hw = halfWidth(segments);
        final double bandInner = (INNER + METAL_END) / 2;
        // Somewhere between the inner edge and the band.
        final double radius = INNER
                + (bandInner - INNER) * (0.15 + 0.7 * random.nextDouble());
        // The ends are pulled in by one tile half-width of arc (hw / radius), so bolts start at
        // the tile edges and not at the tile centers.
        final double from = angle(k, segments) + hw / radius;
        // angle(k + 1) is not wrapped, so the last pair runs on past 2 * PI toward segment 0, and
        // the span is still positive.
        final double to = angle(k + 1, segments) - hw / radius;
        final double[][] points = new double[BOLT_PIECES + 1][];
        final double length = radius * (to - from);
        for (int i = 0; i <= BOLT_PIECES; i++) {
            final double t = (double) i / BOLT_PIECES;
            // The wander peaks mid-span; end points wander least.
            final double wander = WANDER * length * sin(PI * t);
            final double r = radius + wander * (random.nextDouble() * 2 - 1);
            // Depth wander is scaled by HALF_DEPTH, so the bolts stay about within the ring's
            // thickness.
            final double z = wander * 0.5 * (random.nextDouble() * 2 - 1) * HALF_DEPTH;
            final double a = from + (to - from) * t;
            points[i] = new double[] { r * cos(a), r * sin(a), z };
        }
        final int glow = color(ARC_GLOW, strength);
        final int core = color(ARC_CORE, strength);
        line(pose, buffer, points, GLOW_WIDTH, glow);
        line(pose, buffer, points, CORE_WIDTH, core);
        // Sometimes a forked stub off an interior point.
        if (random.nextBoolean()) {
            // The branch starts at an interior point, index 2 to 6 of the 0 to 9, never at an end.
            final int at = 2 + random.nextInt(5);
            final double[][] branch = new double[4][];
            branch[0] = points[at];
            for (int i = 1; i < branch.length; i++) {
                branch[i] = new double[] {
                        branch[i - 1][0] + (random.nextDouble() - 0.5) * length * 0.25,
                        branch[i - 1][1] + (random.nextDouble() - 0.5) * length * 0.25,
                        branch[i - 1][2] };
            }
            line(pose, buffer, branch, BRANCH_WIDTH, core);
        }
    }

    /** One polyline as constant-color quads in the ring's plane. */
    private static void line(PoseStack.Pose pose, VertexConsumer buffer,
                             double[][] points, double width, int color) {
        for (int i = 0; i + 1 < points.length; i++) {
            final double[] a = points[i], b = points[i + 1];
            final double dx = b[0] - a[0], dy = b[1] - a[1];
            // The floor of 1e-6 stops a division by zero when two points coincide.
            final double length = Math.max(1e-6, Math.hypot(dx, dy));
            // Widening is done only in x and y, so the quads lie flat in the ring's plane whatever
            // the z of their ends.
            final double ox = -dy / length * width / 2, oy = dx / length * width / 2;
            raw(pose, buffer, a[0] - ox, a[1] - oy, a[2], color);
            raw(pose, buffer, b[0] - ox, b[1] - oy, b[2], color);
            raw(pose, buffer, b[0] + ox, b[1] + oy, b[2], color);
            raw(pose, buffer, a[0] + ox, a[1] + oy, a[2], color);
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer,
                               double angle, double r, double t, double z, int color) {
        raw(pose, buffer,
                cos(angle) * r - sin(angle) * t,
                sin(angle) * r + cos(angle) * t,
                z, color);
    }

    /** One light-plane corner: (r, t) inside the plane, at depth z. */
    private static void corner(PoseStack.Pose pose, VertexConsumer buffer,
                               double angle, double r, double t, double z, int color) {
        vertex(pose, buffer, angle, r, t, z, color);
    }

    private static void polar(PoseStack.Pose pose, VertexConsumer buffer,
                              double angle, double r, double z, int color) {
        raw(pose, buffer, cos(angle) * r, sin(angle) * r, z, color);
    }

    private static void raw(PoseStack.Pose pose, VertexConsumer buffer,
                            double x, double y, double z, int color) {
        buffer.addVertex(pose, (float) x, (float) y, (float) z)
                .setColor(color)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                // Full brightness.
                .setLight(15728880)
                .setNormal(pose, 0, 0, 1);
    }

    private static int color(float[] rgb, double brightness) {
        // Brightness is clamped to [0, 1]. The glow sums and pulses can fall outside that range.
        final float b = (float) Math.max(0, Math.min(1, brightness));
        return ARGB.colorFromFloat(1, rgb[0] * b, rgb[1] * b, rgb[2] * b);
    }
}
