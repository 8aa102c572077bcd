// Stand-in for Minecraft's net.minecraft.client.gui.render.TextureSetup: only the members the mod calls.
package net.minecraft.client.gui.render;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

/** The texture a GUI element samples, and how; both null for a flat-coloured element. */
public record TextureSetup(@Nullable GpuTextureView texture0, @Nullable GpuSampler sampler0) {

    private static final TextureSetup NO_TEXTURE = new TextureSetup(null, null);

    public static TextureSetup noTexture() {
        return NO_TEXTURE;
    }

    public static TextureSetup singleTexture(final GpuTextureView texture, final GpuSampler sampler) {
        return new TextureSetup(texture, sampler);
    }
}
