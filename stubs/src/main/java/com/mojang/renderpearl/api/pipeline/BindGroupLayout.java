// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.BindGroupLayout: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

import java.util.List;

/** The named uniforms and samplers a pipeline binds together. */
public record BindGroupLayout(List<String> entries) {
}
