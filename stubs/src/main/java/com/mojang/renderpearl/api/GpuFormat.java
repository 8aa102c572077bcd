// Stand-in for Minecraft's com.mojang.renderpearl.api.GpuFormat: only the members the mod calls.
package com.mojang.renderpearl.api;

/** The element formats of textures and vertex attributes, with their size in bytes. */
public enum GpuFormat {
    RGBA8_UNORM(4),
    RGBA8_SNORM(4),
    RG16_SINT(4),
    RG32_FLOAT(8),
    RGB32_FLOAT(12),
    D32_FLOAT(4);

    private final int blockSize;

    GpuFormat(final int blockSize) {
        this.blockSize = blockSize;
    }

    /** Bytes per pixel or per attribute. */
    public int blockSize() {
        return this.blockSize;
    }
}
