// Stand-in for Minecraft's com.mojang.renderpearl.api.vertex.VertexFormat: only the members the mod calls.
package com.mojang.renderpearl.api.vertex;

import com.mojang.renderpearl.api.GpuFormat;

import java.util.ArrayList;
import java.util.List;

/** The attributes of one vertex, in order; its size is the sum of theirs. */
public final class VertexFormat {
    private final List<String> names;
    private final int vertexSize;

    private VertexFormat(final List<String> names, final int vertexSize) {
        this.names = names;
        this.vertexSize = vertexSize;
    }

    /** A builder for a format read from the given vertex buffer binding. */
    public static Builder builder(final int binding) {
        return new Builder();
    }

    public int getVertexSize() {
        return this.vertexSize;
    }

    @Override
    public String toString() {
        return "VertexFormat" + this.names;
    }

    /** Collects the attributes of a format. */
    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private int size;

        public Builder addAttribute(final String name, final GpuFormat format) {
            this.names.add(name);
            this.size += format.blockSize();
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(List.copyOf(this.names), this.size);
        }
    }

    /** The width of the indices in an index buffer. */
    public enum IndexType {
        SHORT,
        INT
    }
}
