// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget: only the members the mod and the stand-in use.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;

import org.jspecify.annotations.Nullable;

/** An image drawn into as a whole: its size and, when it has one, its depth texture. */
public class RenderTarget {
    public final int width;
    public final int height;
    private final @Nullable GpuTexture depthTexture;

    public RenderTarget(final String label, final int width, final int height, final boolean useDepth) {
        this.width = width;
        this.height = height;
        // No color texture is made, unlike the game's target.
        this.depthTexture = useDepth
                ? RenderSystem.getDevice().createTexture(() -> label + " / Depth", 15, GpuFormat.D32_FLOAT, width, height, 1, 1)
                : null;
    }

    public @Nullable GpuTexture getDepthTexture() {
        return this.depthTexture;
    }
}
