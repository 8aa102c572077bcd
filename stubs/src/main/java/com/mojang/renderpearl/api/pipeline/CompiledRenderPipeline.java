// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

/** A pipeline made ready for the device; the stand-in compiles nothing and keeps the description. */
public record CompiledRenderPipeline(RenderPipeline info) {
}
