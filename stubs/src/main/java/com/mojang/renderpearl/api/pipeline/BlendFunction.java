// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.BlendFunction: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

/** A colour blend, named by what it does. */
public record BlendFunction(String name) {
    public static final BlendFunction ADDITIVE = new BlendFunction("additive");
}
