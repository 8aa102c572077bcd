// Stand-in for Minecraft's com.mojang.blaze3d.systems.SamplerCache: only the members the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;
import java.util.OptionalDouble;

/** The shared samplers, one per setting. */
public final class SamplerCache {
    private final Map<FilterMode, GpuSampler> clampToEdge = new EnumMap<>(FilterMode.class);

    public GpuSampler getClampToEdge(final FilterMode filter) {
        return this.clampToEdge.computeIfAbsent(filter, mode -> RenderSystem.getDevice().createSampler(
                AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, mode, mode, 1, OptionalDouble.empty()));
    }
}
