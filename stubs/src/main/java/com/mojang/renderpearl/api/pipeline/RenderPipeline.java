// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.RenderPipeline: only the members the mod calls.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The description of a draw pipeline: shaders, defines, bindings, vertex layout and fixed state.
 * The stand-in compiles nothing; it only keeps what was declared.
 */
public record RenderPipeline(
        @Nullable Identifier location,
        @Nullable Identifier vertexShader,
        @Nullable Identifier fragmentShader,
        Map<String, String> shaderDefines,
        List<BindGroupLayout> bindGroupLayouts,
        @Nullable VertexFormat vertexFormat,
        PrimitiveTopology topology,
        boolean cull,
        ColorTargetState colorTargetState,
        DepthStencilState depthStencilState,
        int pushConstantSize) {

    public static Builder builder() {
        return new Builder();
    }

    /** A builder starting from the snippets' settings, later ones winning. */
    public static Builder builder(final Snippet... snippets) {
        final Builder builder = new Builder();
        for (final Snippet snippet : snippets) {
            builder.copy(snippet.builder);
        }
        return builder;
    }

    /** A reusable part of a pipeline description. */
    public static final class Snippet {
        private final Builder builder;

        private Snippet(final Builder builder) {
            this.builder = builder;
        }
    }

    /** Collects a pipeline description. */
    public static final class Builder {
        private @Nullable Identifier location;
        private @Nullable Identifier vertexShader;
        private @Nullable Identifier fragmentShader;
        private final Map<String, String> defines = new LinkedHashMap<>();
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private @Nullable VertexFormat vertexFormat;
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;
        private boolean cull = true;
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private DepthStencilState depthStencilState = DepthStencilState.DEFAULT;
        private int pushConstantSize;

        private Builder() {
        }

        private void copy(final Builder from) {
            this.location = from.location;
            this.vertexShader = from.vertexShader;
            this.fragmentShader = from.fragmentShader;
            this.defines.putAll(from.defines);
            this.layouts.addAll(from.layouts);
            this.vertexFormat = from.vertexFormat;
            this.topology = from.topology;
            this.cull = from.cull;
            this.colorTargetState = from.colorTargetState;
            this.depthStencilState = from.depthStencilState;
            this.pushConstantSize = from.pushConstantSize;
        }

        public Builder withLocation(final Identifier location) {
            this.location = location;
            return this;
        }

        /** A vanilla shader, by its path in the default namespace. */
        public Builder withVertexShader(final String shader) {
            return withVertexShader(Identifier.withDefaultNamespace(shader));
        }

        public Builder withVertexShader(final Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(final Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(final String name) {
            this.defines.put(name, "");
            return this;
        }

        public Builder withShaderDefine(final String name, final float value) {
            this.defines.put(name, Float.toString(value));
            return this;
        }

        public Builder withBindGroupLayout(final BindGroupLayout layout) {
            this.layouts.add(layout);
            return this;
        }

        /** The vertex layout read from buffer {@code binding}; the stand-in only has binding 0. */
        public Builder withVertexBinding(final int binding, final VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }

        public Builder withPrimitiveTopology(final PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder withCull(final boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorTargetState(final ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(final DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withPushConstantSize(final int size) {
            this.pushConstantSize = size;
            return this;
        }

        public Snippet buildSnippet() {
            final Builder copy = new Builder();
            copy.copy(this);
            return new Snippet(copy);
        }

        public RenderPipeline build() {
            return new RenderPipeline(this.location, this.vertexShader, this.fragmentShader, Map.copyOf(this.defines),
                    List.copyOf(this.layouts), this.vertexFormat, this.topology, this.cull, this.colorTargetState,
                    this.depthStencilState, this.pushConstantSize);
        }
    }
}
