// Stand-in for Minecraft's net.minecraft.client.renderer.chunk.ChunkSectionLayer: only the members the mod calls.
package net.minecraft.client.renderer.chunk;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

/** The layers a chunk section's blocks are meshed into, each drawn with its own pipeline. */
public enum ChunkSectionLayer {
    SOLID(RenderPipelines.SOLID_TERRAIN),
    CUTOUT(RenderPipelines.CUTOUT_TERRAIN),
    TRANSLUCENT(RenderPipelines.TRANSLUCENT_TERRAIN);

    private final RenderPipeline pipeline;

    ChunkSectionLayer(final RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /** The layer's pipeline; the stand-in has one whether or not {@code wireframe} is asked for. */
    public RenderPipeline pipeline(final boolean wireframe) {
        return this.pipeline;
    }
}
