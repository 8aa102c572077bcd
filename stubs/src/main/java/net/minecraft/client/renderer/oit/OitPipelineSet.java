// Stand-in for Minecraft's net.minecraft.client.renderer.oit.OitPipelineSet: only the members the mod calls.
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Locale;

import net.minecraft.resources.Identifier;

/** The pipelines of one translucent pipeline's order-independent passes. */
public record OitPipelineSet(RenderPipeline depthBoundsPipeline, RenderPipeline transmittancePipeline,
                             RenderPipeline accumulatePipeline) {

    /** A set made from {@code base}, each pass's pipeline named after {@code name} and marked by its own define. */
    public static Builder builder(final String name, final RenderPipeline.Builder base) {
        return new Builder(name, base.buildSnippet());
    }

    /** Makes the set's pipelines. */
    public static final class Builder {
        private final String name;
        private final RenderPipeline.Snippet base;

        private Builder(final String name, final RenderPipeline.Snippet base) {
            this.name = name;
            this.base = base;
        }

        public OitPipelineSet build() {
            return new OitPipelineSet(stage(OitStage.DEPTH_BOUNDS), stage(OitStage.TRANSMITTANCE), stage(OitStage.ACCUMULATE));
        }

        private RenderPipeline stage(final OitStage stage) {
            final String suffix = stage.name().toLowerCase(Locale.ROOT);
            return RenderPipeline.builder(this.base)
                    .withLocation(Identifier.withDefaultNamespace("pipeline/" + this.name + "_oit_" + suffix))
                    .withShaderDefine("OIT_" + stage.name())
                    .build();
        }
    }
}
