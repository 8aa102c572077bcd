// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture: only the members the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.function.Supplier;

/** A texture painted from pixels in memory, uploaded when asked. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(final Supplier<String> label, final int width, final int height, final boolean zero) {
        this.pixels = new NativeImage(width, height, zero);
        this.texture = RenderSystem.getDevice().createTexture(label, 5, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        this.textureView = RenderSystem.getDevice().createTextureView(this.texture);
        this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }

    public NativeImage getPixels() {
        return this.pixels;
    }

    /** Copies the pixels to the GPU texture; the stand-in's texture holds none, so there is nothing to copy. */
    public void upload() {
    }

    @Override
    public void close() {
        this.pixels.close();
        super.close();
    }
}
