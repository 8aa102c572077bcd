// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.PrimitiveTopology: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

/** How vertices join into primitives. */
public enum PrimitiveTopology {
    TRIANGLES,
    TRIANGLE_FAN,
    QUADS;

    /** The indices drawn for this many vertices: quads are split into two triangles each. */
    public int indexCount(final int vertices) {
        return this == QUADS ? vertices / 4 * 6 : vertices;
    }
}
