// Stand-in for Minecraft's com.mojang.blaze3d.vertex.MeshData: only the members the mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jspecify.annotations.Nullable;

/** A built mesh: its vertex bytes, indices once sorted, and how to draw them. */
public final class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;
    private @Nullable ByteBuffer indexBuffer;

    MeshData(final ByteBuffer vertexBuffer, final DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        return this.vertexBuffer;
    }

    /** The mesh's own indices; null until its quads are sorted, as it draws through the shared quad indices. */
    public @Nullable ByteBuffer indexBuffer() {
        return this.indexBuffer;
    }

    public DrawState drawState() {
        return this.drawState;
    }

    /**
     * Gives the mesh indices of its own in {@code sorting}'s order and returns what sorting again
     * needs. The stand-in keeps no vertex positions, so its order is the order the quads were built in.
     */
    public SortState sortQuads(final ByteBufferBuilder memory, final VertexSorting sorting) {
        // Ignores sorting and memory, so the quads keep build order; the game orders them by the
        // sorting's distances.
        final SortState state = new SortState(this.drawState.vertexCount() / 4);
        this.indexBuffer = state.indices();
        return state;
    }

    @Override
    public void close() {
    }

    /** The format, counts, index width and topology of a mesh. */
    public record DrawState(VertexFormat format, int vertexCount, int indexCount, PrimitiveTopology topology,
                            VertexFormat.IndexType indexType) {
    }

    /** What a mesh's quads are sorted again by. */
    public static final class SortState {
        private final int quads;

        private SortState(final int quads) {
            this.quads = quads;
        }

        /** The indices in {@code sorting}'s order. */
        public ByteBufferBuilder.@Nullable Result buildSortedIndexBuffer(final ByteBufferBuilder memory, final VertexSorting sorting) {
            // The same build order, whatever sorting is given.
            return new ByteBufferBuilder.Result(indices());
        }

        /** Two triangles per quad, 0-1-2 and 2-3-0, as integers. */
        private ByteBuffer indices() {
            final ByteBuffer indices = ByteBuffer.allocate(this.quads * 6 * Integer.BYTES).order(ByteOrder.nativeOrder());
            for (int quad = 0; quad < this.quads; quad++) {
                final int first = quad * 4;
                indices.putInt(first).putInt(first + 1).putInt(first + 2).putInt(first + 2).putInt(first + 3).putInt(first);
            }
            return indices.flip();
        }
    }
}
