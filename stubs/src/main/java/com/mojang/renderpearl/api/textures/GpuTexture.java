// Stand-in for Minecraft's com.mojang.renderpearl.api.textures.GpuTexture: only the members the mod calls.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

/** A texture's label, format and size; the stand-in keeps no pixels on any device. */
public class GpuTexture implements AutoCloseable {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;

    public GpuTexture(final String label, final GpuFormat format, final int width, final int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public GpuFormat getFormat() {
        return this.format;
    }

    /** The width of mip level {@code mip}: halved per level, at least 1. */
    public int getWidth(final int mip) {
        return Math.max(1, this.width >> mip);
    }

    public int getHeight(final int mip) {
        return Math.max(1, this.height >> mip);
    }

    @Override
    public void close() {
        // Nothing is held on a device.
    }

    @Override
    public String toString() {
        return "GpuTexture[" + this.label + " " + this.width + "x" + this.height + "]";
    }
}
