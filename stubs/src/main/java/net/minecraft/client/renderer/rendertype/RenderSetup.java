// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderSetup: only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** What a render type draws with: its pipeline, textures by sampler, and the fixed settings. */
public record RenderSetup(RenderPipeline pipeline, @Nullable OitPipelineSet oitPipelines, Map<String, Identifier> textures,
                          @Nullable TextureTransform textureTransform, boolean useLightmap, boolean useOverlay,
                          boolean sortOnUpload) {

    public static Builder builder(final RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    /** Collects a setup. */
    public static final class Builder {
        private final RenderPipeline pipeline;
        private @Nullable OitPipelineSet oitPipelines;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private @Nullable TextureTransform textureTransform;
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean sortOnUpload;

        private Builder(final RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder setOitPipelines(final OitPipelineSet pipelines) {
            this.oitPipelines = pipelines;
            return this;
        }

        public Builder withTexture(final String sampler, final Identifier texture) {
            this.textures.put(sampler, texture);
            return this;
        }

        public Builder setTextureTransform(final TextureTransform transform) {
            this.textureTransform = transform;
            return this;
        }

        public Builder useLightmap() {
            this.useLightmap = true;
            return this;
        }

        public Builder useOverlay() {
            this.useOverlay = true;
            return this;
        }

        public Builder sortOnUpload() {
            this.sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this.pipeline, this.oitPipelines, Map.copyOf(this.textures), this.textureTransform,
                    this.useLightmap, this.useOverlay, this.sortOnUpload);
        }
    }
}
