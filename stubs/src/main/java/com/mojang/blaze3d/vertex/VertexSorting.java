// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexSorting: only the members the mod calls.
package com.mojang.blaze3d.vertex;

/** An order for translucent quads: farthest first from a point. */
public record VertexSorting(float x, float y, float z) {

    public static VertexSorting byDistance(final float x, final float y, final float z) {
        // Only stores the point.
        return new VertexSorting(x, y, z);
    }
}
