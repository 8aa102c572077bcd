// Stand-in for Minecraft's net.minecraft.client.renderer.ProjectionMatrixBuffer: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

/** A uniform buffer holding a projection matrix; the stand-in's shaders never read it. */
public final class ProjectionMatrixBuffer implements AutoCloseable {
    private final GpuBuffer buffer;

    public ProjectionMatrixBuffer(final String label) {
        this.buffer = RenderSystem.getDevice().createBuffer(() -> label + " projection", 136, 64);
    }

    /** The slice holding the projection's matrix. */
    public GpuBufferSlice getBuffer(final Projection projection) {
        // The projection is ignored; the buffer never holds its matrix.
        return this.buffer.slice();
    }

    @Override
    public void close() {
        this.buffer.close();
    }
}
