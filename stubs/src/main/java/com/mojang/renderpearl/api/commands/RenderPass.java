// Stand-in for Minecraft's com.mojang.renderpearl.api.commands.RenderPass: only the members the mod calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** One pass of draws into a colour and depth target; the stand-in accepts every call and draws nothing. */
public class RenderPass implements AutoCloseable {

    public void pushDebugGroup(final Supplier<String> label) {
    }

    public void popDebugGroup() {
    }

    public void setPipeline(final CompiledRenderPipeline pipeline) {
    }

    public void setUniform(final String name, final GpuBufferSlice value) {
    }

    public void setUniform(final String name, final GpuTextureView texture, final GpuSampler sampler) {
    }

    public void pushConstants(final ByteBuffer data) {
    }

    public void setVertexBuffer(final int slot, final GpuBufferSlice vertices) {
    }

    public void setIndexBuffer(final GpuBuffer indices, final VertexFormat.IndexType type) {
    }

    public void draw(final int vertexCount, final int instanceCount, final int firstVertex, final int firstInstance) {
    }

    public void drawIndexed(final int indexCount, final int instanceCount, final int firstIndex, final int baseVertex,
                            final int firstInstance) {
    }

    @Override
    public void close() {
    }
}
