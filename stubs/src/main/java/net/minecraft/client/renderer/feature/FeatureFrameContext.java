// Stand-in for Minecraft's net.minecraft.client.renderer.feature.FeatureFrameContext: only the members the mod calls.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.renderer.texture.TextureManager;

/** What feature renderers draw one frame with. */
public record FeatureFrameContext(TextureManager textureManager, GpuTextureView lightmap) {
}
