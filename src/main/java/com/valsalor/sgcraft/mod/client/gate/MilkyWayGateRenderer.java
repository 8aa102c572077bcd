package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.ChevronOrder;
import com.valsalor.sgcraft.mod.gate.ChevronSpacing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * The Milky Way gate, built at runtime: a fixed frame, the symbol ring that turns inside it while
 * dialling, and the chevrons on the frame, lit as they lock.
 */
public final class MilkyWayGateRenderer implements GateTypeRenderer {

    /**
     * The symbol ring's body is drawn with this texture too; its uv comes from position, so one
     * image serves both.
     */
    private static final Identifier FRAME = texture("frame");
    /** The glyph atlas, one cell per ring position, origin first. */
    private static final Identifier SYMBOLS = texture("symbols");
    private static final Identifier CHEVRON = texture("chevron");
    private static final Identifier WHITE = SGCraft.id("textures/gate/white.png");

    // The ring's radii in block units: the inner lip, the symbol ring and the outer band. The lip's
    // radius and depth are those of the standard bore.
    private static final double INNER = 2.0;
    /**
     * The radii must rise from INNER to OUTER: the frame fills INNER to LIP and BAND to OUTER, and
     * the symbol ring fills LIP to BAND, so moving one radius opens a gap or an overlap.
     */
    private static final double LIP = 2.1;
    private static final double BAND = 2.4;
    private static final double OUTER = 2.5;
    /** Half the frame's thickness. */
    private static final double HALF_DEPTH = 0.11;
    /** Half the symbol ring's thickness; it sits back from the frame's faces. */
    private static final double RING_DEPTH = 0.08;

    /** Glyphs around the symbol ring, and ring segments per glyph. */
    private static final int GLYPHS = 39;
    /**
     * The frame and the ring both use GLYPHS * PIECES = 78 segments, so their seams line up.
     */
    private static final int PIECES = 2;
    /** The glyph atlas grid: 8 columns, 5 rows. */
    private static final int COLUMNS = 8;
    /**
     * 8 × 5 = 40 cells hold the 39 glyphs, and the last cell is never read; glyph 38 takes column
     * 38 % 8 = 6, row 38 / 8 = 4.
     */
    private static final int ROWS = 5;

    // A chevron through the outer band, standing off both faces, and the light on its faces.
    // Half-widths are in degrees.
    private static final double CHEVRON_IN = 2.28;
    /**
     * The chevron runs from 2.28 to 2.62, across the outer band at 2.4 to 2.5 and past it; the
     * light lies inside it at 2.34 to 2.56, and 2° either side against 4°.
     */
    private static final double CHEVRON_OUT = 2.62;
    private static final double CHEVRON_HALF = 4.0;
    private static final double CHEVRON_PROUD = 0.05;
    private static final double LIGHT_IN = 2.34;
    private static final double LIGHT_OUT = 2.56;
    private static final double LIGHT_HALF = 2.0;
    /**
     * The light stands 0.015 in front of the chevron's face, at 0.11 + 0.05 + 0.015 = 0.175
     * against 0.16, so the two faces do not fight for depth.
     */
    private static final double LIGHT_PROUD = 0.015;

    private static final int LIGHT_LIT = ARGB.colorFromFloat(1f, 1.0f, 0.62f, 0.22f);
    private static final int LIGHT_UNLIT = ARGB.colorFromFloat(1f, 0.35f, 0.20f, 0.12f);
    /** Colour of the horizon's glow. */
    private static final int GLOW = ARGB.color(110, 170, 255);
    /** Colour cast around a lit chevron, and its reach. */
    private static final int CHEVRON_GLOW = ARGB.scaleRGB(ARGB.color(255, 140, 40), 0.25F);
    private static final double CHEVRON_REACH = 2.2;

    // Built once and shared by every gate, so each array is uploaded once.
    private static final float[] FRAME_MESH = frame();
    /**
     * Front left out: the glyph mesh is the ring's front face at the same depth, and drawing both
     * would make them fight for depth.
     */
    private static final float[] RING_MESH = segment(new GateGeometry.Builder(), LIP, BAND, RING_DEPTH, 0, 360, GLYPHS * PIECES, false).build();
    private static final float[] GLYPH_MESH = glyphs();
    /**
     * Both chevron parts are built centred on 90°, at the top, and submit turns them onto their
     * slots.
     */
    private static final float[] CHEVRON_MESH = segment(new GateGeometry.Builder(), CHEVRON_IN, CHEVRON_OUT, HALF_DEPTH + CHEVRON_PROUD,
        90 - CHEVRON_HALF, 90 + CHEVRON_HALF, 1, true).build();
    private static final float[] LIGHT_MESH = segment(new GateGeometry.Builder(), LIGHT_IN, LIGHT_OUT, HALF_DEPTH + CHEVRON_PROUD + LIGHT_PROUD,
        90 - LIGHT_HALF, 90 + LIGHT_HALF, 1, true).build();

    @Override
    public void submit(final StargateBaseRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector) {
        final int light = state.lightCoords;
        final int white = ARGB.white(1f);
        // Drawn before the push, so the frame never turns with the ring.
        draw(collector, poseStack, FRAME, FRAME_MESH, white, light);

        poseStack.pushPose();
        // Turning by a symbol's angle brings its glyph to the top chevron.
        poseStack.rotateDegrees(Axis.ZP, state.view.ringAngle(state.time));
        draw(collector, poseStack, FRAME, RING_MESH, white, light);
        draw(collector, poseStack, SYMBOLS, GLYPH_MESH, white, light);
        poseStack.popPose();

        // Glows are rebuilt each frame; clearing first keeps last frame's glows from piling up.
        state.glows.clear();
        final int first = ChevronOrder.first(state.chevrons);
        // state.locked is read at each index from first to first + chevrons - 1, so it must be at
        // least that long.
        for (int i = first; i < first + state.chevrons; i++) {
            poseStack.pushPose();
            // The chevron is built at the top, 90°, and turned onto its slot.
            final double turn = ChevronSpacing.angle(i, state.spacing) - 90.0;
            poseStack.rotateDegrees(Axis.ZP, (float) turn);
            draw(collector, poseStack, CHEVRON, CHEVRON_MESH, white, light);
            // A lit light is emissive and casts a glow, on both faces as the chevron goes through
            // the frame; an unlit one takes the block light.
            if (state.locked[i]) {
                GateFeatureRenderer.submitEmissive(collector, poseStack.last(), WHITE, GateMesh.of(LIGHT_MESH), LIGHT_LIT);
                // The bounds come from the light as built at the top, so the slot's turn goes
                // along with them.
                state.glows.around(GateGlow.bounds(LIGHT_MESH), turn, CHEVRON_REACH, CHEVRON_GLOW, true);
            } else {
                draw(collector, poseStack, WHITE, LIGHT_MESH, LIGHT_UNLIT, light);
            }
            poseStack.popPose();
        }
        // Submitted once, after the loop and outside any chevron's turn, so every glow gathered
        // this frame goes in together.
        state.glows.submit(collector, poseStack, GateGlow.HALO_TYPE);
    }

    @Override
    public int glowColor() {
        return GLOW;
    }

    /** The fixed frame: the inner lip and the outer band. */
    private static float[] frame() {
        final GateGeometry.Builder builder = new GateGeometry.Builder();
        // Front faces on, unlike the symbol ring, because nothing else covers the frame's front.
        segment(builder, INNER, LIP, HALF_DEPTH, 0, 360, GLYPHS * PIECES, true);
        segment(builder, BAND, OUTER, HALF_DEPTH, 0, 360, GLYPHS * PIECES, true);
        return builder.build();
    }

    /**
     * The symbol ring's front: glyph {@code g} centred {@code g} glyph widths clockwise from the top,
     * each showing its cell of the atlas, read upright from the front.
     */
    private static float[] glyphs() {
        final GateGeometry.Builder builder = new GateGeometry.Builder();
        final double width = 360.0 / GLYPHS;
        for (int glyph = 0; glyph < GLYPHS; glyph++) {
            // The glyph's centre lies at 90 - glyph × width, and its left edge half a width
            // higher. With width 360 / 39 ≈ 9.23°, glyph 0 runs from about 94.6° down to 85.4°.
            final double left = 90 - glyph * width + width / 2;
            final double u0 = (double) (glyph % COLUMNS) / COLUMNS;
            // Integer division picks the row, so cells fill row by row, 8 to a row.
            final double v0 = (double) (glyph / COLUMNS) / ROWS;
            for (int piece = 0; piece < PIECES; piece++) {
                // u runs across the cell as the angle falls, left to right seen from the front; v
                // from the outer edge down to the inner.
                final double fa = (double) piece / PIECES;
                final double fb = (double) (piece + 1) / PIECES;
                // The angle falls with each piece, so glyphs run clockwise seen from the front.
                final double a = Math.toRadians(left - width * fa);
                final double b = Math.toRadians(left - width * fb);
                final double ua = u0 + fa / COLUMNS;
                final double ub = u0 + fb / COLUMNS;
                final double[][] quad = {
                    {LIP * Math.cos(a), LIP * Math.sin(a), ua, v0 + 1.0 / ROWS},
                    {LIP * Math.cos(b), LIP * Math.sin(b), ub, v0 + 1.0 / ROWS},
                    {BAND * Math.cos(b), BAND * Math.sin(b), ub, v0},
                    {BAND * Math.cos(a), BAND * Math.sin(a), ua, v0}
                };
                // The same corner order as quad, two triangles sharing the diagonal 0 to 2.
                for (final int k : new int[] {0, 1, 2, 0, 2, 3}) {
                    builder.corner(quad[k][0], quad[k][1], RING_DEPTH, quad[k][2], quad[k][3], 0, 0, 1);
                }
            }
        }
        return builder.build();
    }

    /**
     * A ring segment between radii {@code r0} and {@code r1}, from angle {@code a0} to {@code a1} in
     * degrees and {@code steps} pieces, {@code depth} either side of the gate plane: its faces (the
     * front only if {@code front}), both walls, and end caps when it is not a full turn.
     */
    private static GateGeometry.Builder segment(final GateGeometry.Builder builder, final double r0, final double r1, final double depth,
                                                final double a0, final double a1, final int steps, final boolean front) {
        for (int s = 0; s < steps; s++) {
            final double t0 = Math.toRadians(a0 + (a1 - a0) * s / steps);
            final double t1 = Math.toRadians(a0 + (a1 - a0) * (s + 1) / steps);
            final double c0 = Math.cos(t0), s0 = Math.sin(t0), c1 = Math.cos(t1), s1 = Math.sin(t1);
            if (front) {
                quad(builder, new double[][] {{r0 * c0, r0 * s0, depth}, {r1 * c0, r1 * s0, depth}, {r1 * c1, r1 * s1, depth}, {r0 * c1, r0 * s1, depth}}, 0, 0, 1);
            }
            quad(builder, new double[][] {{r0 * c1, r0 * s1, -depth}, {r1 * c1, r1 * s1, -depth}, {r1 * c0, r1 * s0, -depth}, {r0 * c0, r0 * s0, -depth}}, 0, 0, -1);
            // Walls face straight out from, or in toward, the axis at the piece's middle.
            final double mid = (t0 + t1) / 2;
            quad(builder, new double[][] {{r1 * c0, r1 * s0, -depth}, {r1 * c1, r1 * s1, -depth}, {r1 * c1, r1 * s1, depth}, {r1 * c0, r1 * s0, depth}},
                Math.cos(mid), Math.sin(mid), 0);
            quad(builder, new double[][] {{r0 * c0, r0 * s0, depth}, {r0 * c1, r0 * s1, depth}, {r0 * c1, r0 * s1, -depth}, {r0 * c0, r0 * s0, -depth}},
                -Math.cos(mid), -Math.sin(mid), 0);
        }
        // A full turn closes on itself and needs no caps; a part such as a chevron, 86° to 94°,
        // gets two.
        if (a1 - a0 < 360) {
            for (final double a : new double[] {a0, a1}) {
                final double c = Math.cos(Math.toRadians(a)), s = Math.sin(Math.toRadians(a));
                // The cap at a0 faces back along the turn, the one at a1 forward.
                final double sign = a == a0 ? -1 : 1;
                quad(builder, new double[][] {{r0 * c, r0 * s, depth * sign}, {r1 * c, r1 * s, depth * sign}, {r1 * c, r1 * s, -depth * sign}, {r0 * c, r0 * s, -depth * sign}},
                    -s * sign, c * sign, 0);
            }
        }
        return builder;
    }

    /** Two triangles a-b-c and a-c-d with one normal; uv from x and y on faces, along the tangent and depth on walls. */
    private static void quad(final GateGeometry.Builder builder, final double[][] p, final double nx, final double ny, final double nz) {
        for (final int k : new int[] {0, 1, 2, 0, 2, 3}) {
            // Dividing by 2 means one texture repeat covers two blocks.
            final boolean face = Math.abs(nz) > 0.5;
            // On walls u is the position along the tangent (-ny, nx), so the texture runs round
            // the ring; v runs through the depth.
            final double u = face ? p[k][0] / 2 : (-ny * p[k][0] + nx * p[k][1]) / 2;
            final double v = face ? p[k][1] / 2 : p[k][2] / 2;
            builder.corner(p[k][0], p[k][1], p[k][2], u, v, nx, ny, nz);
        }
    }

    private static void draw(final SubmitNodeCollector collector, final PoseStack poseStack, final Identifier texture, final float[] triangles, final int color, final int light) {
        GateFeatureRenderer.submit(collector, poseStack.last(), texture, GateMesh.of(triangles), color, light);
    }

    private static Identifier texture(final String name) {
        return SGCraft.id("textures/gate/milky_way/" + name + ".png");
    }
}
