package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.ChevronOrder;
import com.valsalor.sgcraft.mod.gate.DialStyle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/// The Universe gate's geometry, read once from the bundled model and baked into vertex arrays:
/// the ring parts, the chevrons, the symbol panels and glyphs, and the chevron overlays.
public final class UniverseGateMesh {
    /// Indices into the ring parts.
    public static final int BODY = 0;
    public static final int RELIEF = 1;
    public static final int DETAIL = 2;
    /// Indices into the chevron overlays.
    public static final int PAINT = 0;
    public static final int LIGHTS = 1;
    /// The model's outer ring radius.
    private static final double RING_OUTER_RADIUS = 2.5;
    /// Model units covered by one repeat of the metal texture.
    private static final double METAL_REPEAT = 0.6;
    /// Resolution the model is built with.
    private static final int STEPS = 180;
    /// Symbol slots around the ring.
    private static final int SYMBOLS = 38;
    /// Slot width the model's panel arch was made for, in degrees.
    private static final double MODEL_SLOT = 8.0;
    /// The panel outline from the model: (half-width in degrees, radius), from the inner edge to the crown.
    private static final double[][] ARCH_INSIDE = {
            {2.716, 2.669}, {2.685, 2.778}, {2.364, 2.946}, {2.141, 3.022}, {1.624, 3.099}, {1.272, 3.137}, {0.809, 3.168}, {0.480, 3.183}, {0.143, 3.189}, {0.000, 3.191}
    };
    /// A glyph cell: half-width in degrees, and its inner and outer radius.
    private static final double GLYPH_HALF = 2.0;
    private static final double GLYPH_INNER = 2.7424;
    private static final double GLYPH_OUTER = 3.1404;
    /// The glyph texture grid: 6 columns, 7 rows.
    private static final int GLYPH_COLUMNS = 6;
    private static final int GLYPH_ROWS = 7;
    /// Overlay texture mapping: half-width in degrees, and the inner and outer radius.
    private static final double LIGHTS_HALF = 17.0;
    private static final double LIGHTS_INNER = 2.6;
    private static final double LIGHTS_OUTER = 3.4;
    /// How far a triangle must face +Z to get an overlay.
    private static final double LIGHT_FACING = 0.5;
    /// Keeps the overlay off the chevron surface.
    private static final double OVERLAY_LIFT = 0.002;
    private static UniverseGateMesh instance;
    private static boolean failed;
    private final double scale;
    private final float[][] ring = new float[3][];
    private final float[][] chevrons = new float[ChevronOrder.POSITIONS][];
    private final float[][] overlays = new float[2][];
    /// The panels behind every symbol slot.
    private final float[] panels;
    /// Every glyph at its slot, in one array.
    private final float[] symbols;
    /// Each slot's glyph on its own.
    private final float[][] symbol = new float[SYMBOLS][];

    private UniverseGateMesh(UniverseGateModel model) {
        // Scale applied to every model coordinate, so the model's units become gate size.
        scale = 0.7329014101023131;
        List<List<double[]>> parts = new ArrayList<>();
        for (int part = 0; part < 13; part++) {
            parts.add(new ArrayList<>());
        }
        model.build((partId, v0, v1, v2, normal) -> {
            double[] t = {v0[0], v0[1], v0[2], v1[0], v1[1], v1[2], v2[0], v2[1], v2[2], normal[0], normal[1], normal[2]};
            // Parts other than 1 keep their id, so ids 4 to 12 are filled only by sorted chevron
            // triangles, and part 1 is never used directly.
            if (partId != 1) {
                parts.get(partId).add(t);
                return;
            }
            // Chevron triangles are sorted to their plate by the angle of their centroid.
            double angle = Math.toDegrees(Math.atan2(v0[1] + v1[1] + v2[1], v0[0] + v1[0] + v2[0]));
            // The ring's top, 90°, is chevron 0 and the count runs clockwise in 40° steps; a
            // centroid at 50° gives round(40 / 40) = 1.
            int chevron = (int) Math.round((90 - angle) / StargateBaseRenderer.CHEVRON_SPACING);
            // Folds negative indices into 0 to 8; -1 becomes 8.
            chevron = (chevron % ChevronOrder.POSITIONS + ChevronOrder.POSITIONS) % ChevronOrder.POSITIONS;
            parts.get(4 + chevron).add(t);
        }, STEPS);
        ring[BODY] = metal(parts.get(0));
        ring[RELIEF] = metal(parts.get(2));
        ring[DETAIL] = metal(parts.get(3));
        for (int chevron = 0; chevron < ChevronOrder.POSITIONS; chevron++) {
            chevrons[chevron] = metal(parts.get(4 + chevron));
        }
        panels = buildPanels();
        GateGeometry.Builder all = new GateGeometry.Builder();
        for (int s = 0; s < SYMBOLS; s++) {
            symbol[s] = buildSymbol(s);
            addSymbol(all, s);
        }
        symbols = all.build();
        overlays[PAINT] = chevronSurface(model);
        // Paint and lights share one geometry and differ only in how they are drawn.
        overlays[LIGHTS] = chevronSurface(model);
    }

    public static synchronized UniverseGateMesh get() {
        // After one failed load this never tries again and returns null from then on, so callers
        // must accept null.
        if (instance == null && !failed) {
            try (InputStream in = UniverseGateMesh.class.getResourceAsStream("/assets/sgcraft/models/gate/universe_gate.txt")) {
                if (in == null) {
                    throw new IllegalStateException("universe_gate.txt is missing");
                }
                instance = new UniverseGateMesh(UniverseGateModel.load(in));
            } catch (Exception e) {
                failed = true;
                SGCraft.LOG.error("Couldn't load the Universe gate model", e);
            }
        }
        return instance;
    }

    /// One ring part; see `BODY`, `RELIEF` and `DETAIL`.
    public float[] ring(int part) {
        return ring[part];
    }

    /// One chevron's geometry.
    public float[] chevron(int slot) {
        return chevrons[slot];
    }

    /// The panels behind the glyphs.
    public float[] panels() {
        return panels;
    }

    /// Every glyph at its slot.
    public float[] symbols() {
        return symbols;
    }

    /// The glyph of a symbol, or null if the symbol has no slot on the ring.
    public float @Nullable [] symbol(int symbol) {
        int slot = DialStyle.universeSlot(symbol);
        // Symbols without a slot, or with a slot out of 0 to 37, give null rather than throwing.
        return slot >= 0 && slot < SYMBOLS ? this.symbol[slot] : null;
    }

    /// One chevron overlay; see `PAINT` and `LIGHTS`.
    public float[] overlay(int overlay) {
        return overlays[overlay];
    }

    public static double symbolAngle(int slot) {
        return 90 - DialStyle.universeSlotOffset(slot);
    }

    private static double narrowing(int slot) {
        return DialStyle.universeSlotWidth(slot) / MODEL_SLOT;
    }

    private float[] metal(List<double[]> tris) {
        GateGeometry.Builder out = new GateGeometry.Builder();
        double k = 1 / METAL_REPEAT;
        for (double[] t : tris) {
            double ax = Math.abs(t[9]);
            double ay = Math.abs(t[10]);
            double az = Math.abs(t[11]);
            for (int v = 0; v < 3; v++) {
                double x = t[3 * v];
                double y = t[3 * v + 1];
                double z = t[3 * v + 2];
                // Project by the dominant normal axis so every face keeps a sane texel density.
                double u = az >= ax && az >= ay ? x * k : ax >= ay ? y * k : x * k;
                double w = az >= ax && az >= ay ? y * k : z * k;
                out.corner(x * scale, y * scale, z * scale, u, w, t[9], t[10], t[11]);
            }
        }
        return out.build();
    }

    /// A panel for each symbol slot, following the model's arch narrowed to the slot's width, lying
    /// on the model's face.
    private float[] buildPanels() {
        GateGeometry.Builder out = new GateGeometry.Builder();
        double k = 1 / METAL_REPEAT;
        double[][] p = ARCH_INSIDE;
        for (int slot = 0; slot < SYMBOLS; slot++) {
            double center = symbolAngle(slot);
            // A slot of 4° beside the model's 8° narrowing gives 0.5, so the arch keeps its radii
            // and halves its width.
            double narrowing = narrowing(slot);
            for (int i = 0; i + 1 < p.length; i++) {
                double half = p[i][0] * narrowing, nextHalf = p[i + 1][0] * narrowing;
                double[][] q = {
                        {center + half, p[i][1]},
                        {center - half, p[i][1]},
                        {center - nextHalf, p[i + 1][1]},
                        {center + nextHalf, p[i + 1][1]}
                };
                double[][] corners = new double[4][];
                for (int c = 0; c < 4; c++) {
                    double a = Math.toRadians(q[c][0]);
                    double x = q[c][1] * Math.cos(a), y = q[c][1] * Math.sin(a);
                    // Lifted a hair off the face.
                    corners[c] = new double[]{x, y, UniverseGateModel.faceZ(q[c][1]) + 3.0E-4, x * k, y * k};
                }
                quad(out, corners);
            }
        }
        return out.build();
    }

    /// One glyph on its own.
    private float[] buildSymbol(int symbol) {
        GateGeometry.Builder out = new GateGeometry.Builder();
        addSymbol(out, symbol);
        return out.build();
    }

    /// Adds a slot's glyph as curved strips between the glyph radii, lifted off the face and textured
    /// from the slot's cell of the glyph grid.
    private void addSymbol(GateGeometry.Builder out, int slot) {
        double cellU = 1.0 / GLYPH_COLUMNS, cellV = 1.0 / GLYPH_ROWS;
        double r0 = GLYPH_INNER, r1 = GLYPH_OUTER, lift = 0.0006;
        double z0 = UniverseGateModel.faceZ(r0) + lift, z1 = UniverseGateModel.faceZ(r1) + lift;
        int pieces = GLYPH_COLUMNS;
        double center = symbolAngle(slot);
        double half = GLYPH_HALF * narrowing(slot);
        // Slot 13 takes column 1 and row 2 of the 6 × 7 grid, so 38 slots fit in the 42 cells.
        double u0 = (slot % GLYPH_COLUMNS) * cellU, v0 = (slot / GLYPH_COLUMNS) * cellV;
        for (int i = 0; i < pieces; i++) {
            double fa = (double) i / pieces, fb = (double) (i + 1) / pieces;
            // The strips run from +half to -half, so u grows as the angle falls and the glyph
            // reads left to right seen from the front.
            double aa = Math.toRadians(center + half * (1 - 2 * fa)), ab = Math.toRadians(center + half * (1 - 2 * fb));
            double ua = u0 + cellU * fa, ub = u0 + cellU * fb;
            quad(out, new double[][]{
                    {r0 * Math.cos(aa), r0 * Math.sin(aa), z0, ua, v0 + cellV},
                    {r0 * Math.cos(ab), r0 * Math.sin(ab), z0, ub, v0 + cellV},
                    {r1 * Math.cos(ab), r1 * Math.sin(ab), z1, ub, v0},
                    {r1 * Math.cos(aa), r1 * Math.sin(aa), z1, ua, v0},
            });
        }
    }

    /// Two scaled triangles facing +Z.
    private void quad(GateGeometry.Builder out, double[][] c) {
        for (int k : new int[]{0, 1, 2, 0, 2, 3}) {
            out.corner(c[k][0] * scale, c[k][1] * scale, c[k][2] * scale, c[k][3], c[k][4], 0, 0, 1);
        }
    }

    /// The forward-facing chevron surface triangles, on both faces of the ring, mapped onto the
    /// overlay texture.
    private float[] chevronSurface(UniverseGateModel model) {
        GateGeometry.Builder out = new GateGeometry.Builder();
        double half = LIGHTS_HALF, r0 = LIGHTS_INNER, r1 = LIGHTS_OUTER;
        for (int face = -1; face <= 1; face += 2) for (double[] t : model.chevronSurface()) {
            double ux = t[3] - t[0], uy = t[4] - t[1], uz = t[5] - t[2];
            double vx = t[6] - t[0], vy = t[7] - t[1], vz = t[8] - t[2];
            double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            // Keeps triangles whose normal is within 60° of +Z, nz at least half the length, so
            // sides of the chevron get no overlay.
            if (nz < LIGHT_FACING * Math.sqrt(nx * nx + ny * ny + nz * nz)) {
                continue;
            }
            for (int n = 0; n < 3; n++) {
                // The back copy is mirrored in z with its vertex order reversed, so it still faces
                // outward.
                int k = face > 0 ? n : 2 - n;
                double x = t[3 * k];
                double y = t[3 * k + 1];
                double z = (t[3 * k + 2] + OVERLAY_LIFT) * face;
                // u is found from the angle before the quarter turn, with -17° to 17° mapped onto
                // 0 to 1; v runs from 0 at the outer radius 3.4 to 1 at the inner 2.6.
                double d = -Math.toDegrees(Math.atan2(y, x));
                double r = Math.hypot(x, y);
                // Rotated a quarter turn about Z.
                out.corner(-y * scale, x * scale, z * scale, (d + LIGHTS_HALF) / (2 * LIGHTS_HALF), (LIGHTS_OUTER - r) / (LIGHTS_OUTER - LIGHTS_INNER), 0, 0, face);
            }
        }
        return out.build();
    }
}
