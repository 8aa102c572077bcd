package com.valsalor.sgcraft.mod.client.dhd;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.model.ObjMesh;

import java.io.IOException;

import org.jspecify.annotations.Nullable;

/// The DHD's mesh, one vertex array per material the model is authored in: top, side, detail
/// and dome. Loaded lazily, once: a missing or broken model is reported once and the DHD is
/// left without its model rather than failing again every frame.
public final class DhdMesh {

    /// The materials, in the part order [DhdRenderer] draws them.
    private static final String[] MATERIALS = {"top", "side", "detail", "dome"};

    private static @Nullable DhdMesh instance;
    /**
     * Once set, get() never retries loading, so the error is logged only once per session.
     */
    private static boolean failed;

    /**
     * Indexed in the same order as MATERIALS.
     */
    private final float[][] parts;

    private DhdMesh(final float[][] parts) {
        this.parts = parts;
    }

    /**
     * Synchronized so the block and item renderers asking at the same time load the model only once.
     */
    public static synchronized @Nullable DhdMesh get() {
        if (instance == null && !failed) {
            try {
                // A classpath resource path. The order of MATERIALS fixes each part's index.
                instance = new DhdMesh(ObjMesh.load("/assets/sgcraft/models/dhd/dhd.obj", MATERIALS));
            } catch (final IOException | RuntimeException e) {
                failed = true;
                SGCraft.LOG.error("Couldn't load the DHD's model", e);
            }
        }
        // Stays null after a failure, so callers must draw nothing then.
        return instance;
    }

    /** One part's triangles; part is an index into the materials, 0 to 3. */
    public float[] part(final int part) {
        // An index outside 0 to 3 throws.
        return this.parts[part];
    }
}
