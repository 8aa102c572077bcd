package com.valsalor.sgcraft.mod.client.generator;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.model.ObjMesh;

import java.io.IOException;

import org.jspecify.annotations.Nullable;

/// The generator's two meshes (switched on and off), each as one vertex array per material
/// the model is authored in. Loaded lazily, once: a missing or broken model is reported once
/// and the generator is left without its model rather than failing again every frame.
public final class GeneratorMesh {

    /// The materials the model is authored in; [#ROD], [#DOME] and [#CRYSTAL] index into it.
    public static final String[] MATERIALS = {
        "body", "dark", "rod", "dome", "crystal", "roof", "coil", "sphere"
    };
    public static final int ROD = 2;
    public static final int DOME = 3;
    public static final int CRYSTAL = 4;

    private static @Nullable GeneratorMesh instance;
    /**
     * Once set, get() never retries loading, so the error is logged only once per session.
     */
    private static boolean failed;

    private final float[][] on;
    private final float[][] off;

    private GeneratorMesh(final float[][] on, final float[][] off) {
        this.on = on;
        this.off = off;
    }

    /**
     * Synchronized so two threads asking at the same time load the model only once.
     */
    public static synchronized @Nullable GeneratorMesh get() {
        if (instance == null && !failed) {
            try {
                // Both states must load; if either fails, neither is kept.
                instance = new GeneratorMesh(load("on"), load("off"));
            } catch (final IOException | RuntimeException e) {
                failed = true;
                SGCraft.LOG.error("Couldn't load the Naquadah Generator's model", e);
            }
        }
        return instance;
    }

    /**
     * material is an index into MATERIALS, such as ROD, DOME or CRYSTAL.
     */
    public float[] part(final boolean on, final int material) {
        return (on ? this.on : this.off)[material];
    }

    private static float[][] load(final String state) throws IOException {
        // ObjMesh.load is given MATERIALS, and the arrays it returns are indexed in the same
        // order.
        return ObjMesh.load("/assets/sgcraft/models/generator/naquadah_generator_" + state + ".obj", MATERIALS);
    }
}
