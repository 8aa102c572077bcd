// Stand-in for Minecraft's net.minecraft.client.renderer.Lightmap: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.renderer.state.LightmapRenderState;

/** The 16 by 16 texture of block and sky light colours; the stand-in renders no texels into it. */
public final class Lightmap implements AutoCloseable {
    private final GpuTexture texture = RenderSystem.getDevice().createTexture(() -> "Lightmap", 13, GpuFormat.RGBA8_UNORM, 16, 16, 1, 1);
    private final GpuTextureView textureView = RenderSystem.getDevice().createTextureView(this.texture);

    public GpuTextureView getTextureView() {
        return this.textureView;
    }

    /** Redraws the texture from the state when it asks for an update. */
    public void render(final LightmapRenderState state) {
        // Nothing is drawn and the flag is not checked; it is only cleared.
        state.needsUpdate = false;
    }

    @Override
    public void close() {
        this.textureView.close();
        this.texture.close();
    }
}
