// Stand-in for Minecraft's com.mojang.renderpearl.api.textures.GpuTextureView: only the members the mod calls.
package com.mojang.renderpearl.api.textures;

/** A view of a texture, as bound to a sampler. */
public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;

    public GpuTextureView(final GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return this.texture;
    }

    public int getWidth(final int mip) {
        return this.texture.getWidth(mip);
    }

    public int getHeight(final int mip) {
        return this.texture.getHeight(mip);
    }

    @Override
    public void close() {
        // Nothing is held on a device.
    }
}
