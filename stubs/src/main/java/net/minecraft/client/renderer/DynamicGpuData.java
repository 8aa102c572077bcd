// Stand-in for Minecraft's net.minecraft.client.renderer.DynamicGpuData: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/** Per-draw uniform blocks written for one frame; each write gives its own slice. */
public final class DynamicGpuData {
    /** A section's origin (ivec3) and its visibility (float). */
    public static final int CHUNK_SECTION_UBO_SIZE = 16;
    /** A model-view matrix and a colour modulator. */
    private static final int TRANSFORM_SIZE = 80;
    /** A model-view matrix and the atlas size. */
    private static final int TERRAIN_SIZE = 80;

    public GpuBufferSlice writeTransform(final Matrix4fc modelView) {
        return writeTransform(modelView, new Vector4f(1.0F));
    }

    public GpuBufferSlice writeTransform(final Matrix4fc modelView, final Vector4fc color) {
        // Unlike the game, both arguments are dropped and a new, unwritten buffer is made each
        // call.
        return new GpuBuffer("Dynamic Transforms UBO", TRANSFORM_SIZE).slice();
    }

    public GpuBufferSlice writeTerrainTransform(final Matrix4fc modelView, final int atlasWidth, final int atlasHeight) {
        return new GpuBuffer("Terrain UBO", TERRAIN_SIZE).slice();
    }
}
