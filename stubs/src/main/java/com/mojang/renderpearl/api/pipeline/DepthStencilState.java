// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.DepthStencilState: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

/** How a pipeline tests and writes depth. */
public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);
}
