// Stand-in for Minecraft's com.mojang.renderpearl.api.textures.GpuSampler: only the members the mod calls.
package com.mojang.renderpearl.api.textures;

import java.util.OptionalDouble;

/** A sampler's settings; the stand-in holds no device object. */
public record GpuSampler(AddressMode addressU, AddressMode addressV, FilterMode minFilter, FilterMode magFilter,
                         int maxAnisotropy, OptionalDouble maxLod) implements AutoCloseable {
    @Override
    public void close() {
    }
}
