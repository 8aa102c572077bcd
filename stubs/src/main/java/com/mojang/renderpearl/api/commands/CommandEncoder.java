// Stand-in for Minecraft's com.mojang.renderpearl.api.commands.CommandEncoder: only the members the mod calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.joml.Vector4fc;

/** Records GPU commands; the stand-in copies buffer writes to host memory and draws nothing. */
public final class CommandEncoder {

    public RenderPass createRenderPass(final Supplier<String> label, final GpuTextureView color,
                                       final Optional<Vector4fc> clearColor, final GpuTextureView depth,
                                       final OptionalDouble clearDepth) {
        return new RenderPass();
    }

    public void clearColorAndDepthTextures(final GpuTexture color, final Vector4fc clearColor, final GpuTexture depth,
                                           final double clearDepth) {
    }

    /** Copies {@code data}'s remaining bytes to the start of the slice. */
    public void writeToBuffer(final GpuBufferSlice slice, final ByteBuffer data) {
        slice.buffer().data().put(Math.toIntExact(slice.offset()), data, data.position(), data.remaining());
    }

    /**
     * Copies the texture into the buffer, then runs {@code done}; the stand-in has no pixels, so the
     * buffer keeps what it holds, and the copy is finished at once.
     */
    public void copyTextureToBuffer(final GpuTexture texture, final GpuBuffer buffer, final long offset,
                                    final Runnable done, final int mipLevel) {
        done.run();
    }
}
