// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.CompareOp: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

/** Depth comparisons. */
public enum CompareOp {
    GREATER_THAN_OR_EQUAL
}
