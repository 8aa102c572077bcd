/*
 * Builds and caches the Pegasus gate's vertex arrays from two text models, one for the gate and
 * one for its glyphs. get() loads both once under a lock and remembers a failure, so later calls
 * return null without trying again. The constructor bakes the ring, separator and chevron parts at
 * once. Screens and glyphs depend on the chevron count, so they are built on first request and
 * cached per count. Every vertex goes through corner(), which turns it about the ring's axis and
 * scales its position to block units.
 */
package com.valsalor.sgcraft.mod.client.gate;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.hypot;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.ChevronOrder;
import com.valsalor.sgcraft.mod.gate.ChevronSpacing;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Pegasus gate's mesh, loaded from its model resources: the static ring
 * and chevron parts, plus screens and glyphs built per chevron count.
 */
public final class PegasusGateMesh {

    /**
     * Indices into the ring array, as passed to ring(part).
     */
    public static final int FRONT = 0;
    public static final int BACK = 1;
    public static final int OUTER = 2;
    public static final int METAL = 3;

    /**
     * Indices into the chevron array, as passed to chevron(part).
     */
    public static final int CHEVRON_METAL = 0;
    public static final int CHEVRON_DARK = 1;
    public static final int LIGHT_BLOCK = 2;
    public static final int LIGHT_BARS = 3;

    private static final double RING_OUTER_RADIUS = 2.5;
    private static final int GLYPHS = 36;
    private static final double GLYPH_ANGLE = 10;
    private static final double CRYSTAL_SIZE = 2;

    /** Glyph slot -> glyph index in the glyph model. */
    private static final int[] REFERENCE_GLYPH = {
            6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 22, 23, 24, 25, 28, 32, 29, 31,
            34, 33, 26, 27, 30, 35, 0, 1, 2, 3, 4, 5
    };

    /**
     * Both fields are read and written only inside the synchronized get().
     */
    private static PegasusGateMesh instance;
    private static boolean failed;

    private final PegasusGateModel model;
    private final PegasusGateModel glyphs;
    private final double scale;
    private final float[][] ring = new float[4][];
    private final float[] separators;
    private final float[][] chevron = new float[4][];
    private final Map<Integer, float[][]> screensByChevrons = new HashMap<>();

    private PegasusGateMesh(PegasusGateModel model, PegasusGateModel glyphs) {
        this.model = model;
        this.glyphs = glyphs;
        // Only positions use this factor; uvs and normals keep model values. A model outer radius
        // of 5, for example, gives 0.5 and halves every position.
        this.scale = RING_OUTER_RADIUS / model.outerRadius();
        ring[FRONT] = copies("front", 1, 0);
        ring[BACK] = copies("back", 1, 0);
        ring[OUTER] = copies("outer", 1, 0);
        final GateGeometry.Builder metal = new GateGeometry.Builder();
        // Rim and wall share one array, so they are drawn as a single part.
        addCopies(metal, model, "rim", 1, 0);
        addCopies(metal, model, "wall", 1, 0);
        ring[METAL] = metal.build();
        // Each of the 36 copies is turned ten degrees further than the last, which covers the full
        // circle.
        separators = copies("separator", GLYPHS, GLYPH_ANGLE);
        chevron[CHEVRON_METAL] = copies("chevron", 1, 0);
        chevron[CHEVRON_DARK] = copies("chevron_dark", 1, 0);
        chevron[LIGHT_BLOCK] = lightBlock();
        chevron[LIGHT_BARS] = copies("light_bars", 1, 0);
    }

    /** The mesh, or null if its resources couldn't be loaded. */
    public static synchronized PegasusGateMesh get() {
        // After a failure the load is never retried, and null is returned from then on.
        if (instance == null && !failed) {
            try (InputStream gate = PegasusGateMesh.class
                    .getResourceAsStream("/assets/sgcraft/models/gate/pegasus_gate.txt");
                 InputStream glyphs = PegasusGateMesh.class
                         .getResourceAsStream("/assets/sgcraft/models/gate/pegasus_glyphs.txt")) {
                // getResourceAsStream gives null for a missing resource; throwing here routes that
                // case into the catch below, so it is logged and marked failed like a parse error.
                if (gate == null || glyphs == null) {
                    throw new IllegalStateException("The Pegasus gate model is missing");
                }
                instance = new PegasusGateMesh(
                        PegasusGateModel.load(gate), PegasusGateModel.load(glyphs));
            } catch (Exception e) {
                failed = true;
                SGCraft.LOG.error("Couldn't load the Pegasus gate model", e);
            }
        }
        return instance;
    }

    public float[] ring(int part) {
        return ring[part];
    }

    /** 36 separators, ten degrees apart. */
    public float[] separators() {
        return separators;
    }

    /** A chevron part. */
    public float[] chevron(int part) {
        return chevron[part];
    }

    /** All screens for the given number of chevrons. */
    public synchronized float[] screens(int chevrons) {
        // Slot 0 of the cached array holds every screen merged; slot 1 + screen holds that
        // screen's glyph.
        return screensFor(chevrons)[0];
    }

    /** One screen's glyph for the given number of chevrons. */
    public synchronized float[] glyph(int chevrons, int screen) {
        return screensFor(chevrons)[1 + screen];
    }

    private float[][] screensFor(int chevrons) {
        // The map is a plain HashMap; both public callers are synchronized, which keeps this
        // lookup under the instance lock.
        return screensByChevrons.computeIfAbsent(chevrons, this::buildScreens);
    }

    private float[][] buildScreens(int chevrons) {
        final double[] angles = screenAngles(chevrons);
        final double half = GLYPH_ANGLE / 2;
        final double in = model.screenInner(), out = model.screenOuter();
        // Half the arc length of ten degrees at the screen's mid radius, paired with half the
        // radial depth below, so the texture repeats every two model units.
        final double across = PI / 180 * GLYPH_ANGLE * (in + out) / 2 / 2;
        final double down = (out - in) / 2;
        final List<double[]> tris = model.group("screen");
        final List<double[]> normals = model.cornerNormals("screen");
        final GateGeometry.Builder screens = new GateGeometry.Builder();
        final float[][] built = new float[1 + angles.length][];
        for (int s = 0; s < angles.length; s++) {
            final GateGeometry.Builder glyphs = new GateGeometry.Builder();
            // The model's screen sits centered on 90 degrees, so subtracting 90 turns it onto this
            // screen's angle.
            final double turn = PI / 180 * (angles[s] - 90);
            // Per-screen texture offsets, so neighboring screens don't look alike.
            final double offsetU = s * 0.37 % 1;
            final double offsetV = s * 0.61 % 1;
            for (int i = 0; i < tris.size(); i++) {
                final double[] t = tris.get(i), n = normals.get(i);
                for (int v = 0; v < 3; v++) {
                    final double x = t[5 * v], y = t[5 * v + 1];
                    // Measured on the unturned model vertex, so u and w do not depend on where the
                    // screen ends up.
                    final double angle = 180 / PI * atan2(y, x);
                    final double r = hypot(x, y);
                    // u runs across the screen's ten degrees, w from the outer to the inner edge.
                    final double u = max(0, min(1, (95 - angle) / GLYPH_ANGLE));
                    final double w = max(0, min(1, (out - r) / (out - in)));
                    corner(screens, t, n, v, turn, u * across + offsetU, w * down + offsetV);
                }
            }
            // glyphAt picks the glyph slot facing this screen's angle, and the table maps that
            // slot to a group name in the glyph model.
            final String glyph = "glyph" + REFERENCE_GLYPH[glyphAt(angles[s])];
            final List<double[]> glyphTris = this.glyphs.group(glyph);
            final List<double[]> glyphNormals = this.glyphs.cornerNormals(glyph);
            for (int i = 0; i < glyphTris.size(); i++) {
                final double[] t = glyphTris.get(i);
                for (int v = 0; v < 3; v++) {
                    corner(glyphs, t, glyphNormals.get(i), v, turn, t[5 * v + 3], t[5 * v + 4]);
                }
            }
            built[1 + s] = glyphs.build();
        }
        built[0] = screens.build();
        return built;
    }

    /**
     * The angles, in degrees, of every screen for the given number of
     * chevrons: the chevron positions, with each gap between them filled at
     * roughly one glyph's spacing.
     */
    public static double[] screenAngles(int chevrons) {
        final int first = ChevronOrder.first(chevrons);
        final double[] at = new double[chevrons];
        for (int k = 0; k < chevrons; k++) {
            // Chevron positions are 40 degrees apart.
            at[k] = ((90f - (first + k - ChevronOrder.TOP) * ChevronSpacing.STANDARD) % 360f + 360f) % 360f;
        }
        // Sorting makes each gap run between angular neighbors, as gap() assumes.
        Arrays.sort(at);
        // How many screens each gap between two chevrons holds.
        final int[] between = new int[chevrons];
        int count = 0;
        for (int k = 0; k < chevrons; k++) {
            // A 40-degree gap holds four screens; even a gap under five degrees keeps one, so
            // every chevron starts a screen.
            between[k] = Math.max(1, (int) Math.round(gap(at, k) / GLYPH_ANGLE));
            count += between[k];
        }
        final double[] angles = new double[count];
        int s = 0;
        for (int k = 0; k < chevrons; k++) {
            for (int t = 0; t < between[k]; t++) {
                // Screens are spaced evenly through the gap, and the first one of each gap sits on
                // the chevron itself.
                angles[s++] = at[k] + gap(at, k) * t / between[k];
            }
        }
        return angles;
    }

    private static double gap(double[] at, int k) {
        // The last gap wraps past 360 back to the first chevron.
        return k + 1 < at.length ? at[k + 1] - at[k] : at[0] + 360 - at[k];
    }

    private static int glyphAt(double angle) {
        // Slot 0 faces 90 degrees and slots count with falling angle: 80 degrees gives 1, and 100
        // degrees gives -1, which wraps to 35.
        final int k = (int) Math.round((90 - angle) / GLYPH_ANGLE);
        return ((k % GLYPHS) + GLYPHS) % GLYPHS;
    }

    /** The light block, with its uvs stretched over its bounds. */
    private float[] lightBlock() {
        // The bounding box of the group's corners in the model's x-y plane, used to stretch the
        // uvs over the block.
        final List<double[]> tris = model.group("light_block");
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE;
        double y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (final double[] t : tris) {
            for (int v = 0; v < 3; v++) {
                x0 = min(x0, t[5 * v]);
                x1 = max(x1, t[5 * v]);
                y0 = min(y0, t[5 * v + 1]);
                y1 = max(y1, t[5 * v + 1]);
            }
        }
        final List<double[]> normals = model.cornerNormals("light_block");
        final GateGeometry.Builder out = new GateGeometry.Builder();
        for (int i = 0; i < tris.size(); i++) {
            final double[] t = tris.get(i);
            for (int v = 0; v < 3; v++) {
                // No turn, since the light block is placed once; u runs left to right and v from
                // top to bottom, since y is flipped.
                corner(out, t, normals.get(i), v, 0,
                        (t[5 * v] - x0) / (x1 - x0),
                        (y1 - t[5 * v + 1]) / (y1 - y0));
            }
        }
        return out.build();
    }

    private float[] copies(String name, int count, double step) {
        final GateGeometry.Builder out = new GateGeometry.Builder();
        addCopies(out, model, name, count, step);
        return out.build();
    }

    private void addCopies(GateGeometry.Builder out, PegasusGateModel source,
                           String name, int count, double step) {
        final List<double[]> tris = source.group(name);
        final List<double[]> normals = source.cornerNormals(name);
        for (int k = 0; k < count; k++) {
            // Copy k is turned by k * step degrees, converted to radians.
            final double turn = PI / 180 * (k * step);
            for (int i = 0; i < tris.size(); i++) {
                final double[] t = tris.get(i);
                for (int v = 0; v < 3; v++) {
                    corner(out, t, normals.get(i), v, turn, t[5 * v + 3], t[5 * v + 4]);
                }
            }
        }
    }

    /** Rotate the corner about the ring's axis and scale to block units. */
    private void corner(GateGeometry.Builder out, double[] t, double[] n, int v,
                        double turn, double u, double w) {
        // Each triangle holds five values per corner (x, y, z, u, v) and each normal entry three
        // per corner; the turn is about the z axis, so z and the normal's z pass through
        // unchanged.
        final double c = cos(turn), sn = sin(turn);
        final double x = t[5 * v], y = t[5 * v + 1];
        final double nx = n[3 * v], ny = n[3 * v + 1];
        out.corner((x * c - y * sn) * scale, (x * sn + y * c) * scale, t[5 * v + 2] * scale,
                u, w,
                nx * c - ny * sn, nx * sn + ny * c, n[3 * v + 2]);
    }
}
