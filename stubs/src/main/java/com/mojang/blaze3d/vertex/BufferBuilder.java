// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: only the members the mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;

import org.jspecify.annotations.Nullable;

/**
 * Builds a mesh of one topology and format. The stand-in counts the vertices, so the mesh has the
 * right size and index count; the vertex bytes stay zero, as nothing draws them.
 */
public final class BufferBuilder implements VertexConsumer {
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private int vertices;

    /**
     * memory is ignored; the game's builder writes the vertices into it.
     */
    public BufferBuilder(final ByteBufferBuilder memory, final PrimitiveTopology topology, final VertexFormat format) {
        this.topology = topology;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(final float x, final float y, final float z) {
        this.vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(final int argb) {
        return this;
    }

    @Override
    public VertexConsumer setUv(final float u, final float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(final int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(final int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(final float x, final float y, final float z) {
        return this;
    }

    /** The mesh, or null when no vertex was added. */
    public @Nullable MeshData build() {
        // Here a second build gives another mesh; the game's builder throws once built.
        if (this.vertices == 0) {
            return null;
        }
        return new MeshData(ByteBuffer.allocate(this.vertices * this.format.getVertexSize()),
                new MeshData.DrawState(this.format, this.vertices, this.topology.indexCount(this.vertices), this.topology,
                        VertexFormat.IndexType.INT));
    }

    /** The mesh; like the game, an empty builder has none to give. */
    public MeshData buildOrThrow() {
        final MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
