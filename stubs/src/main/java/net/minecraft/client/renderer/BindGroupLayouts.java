// Stand-in for Minecraft's net.minecraft.client.renderer.BindGroupLayouts: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

import java.util.List;

/** The game's standard groups of uniforms and samplers, by the names a pass binds them under. */
public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = new BindGroupLayout(List.of("Globals"));
    public static final BindGroupLayout PROJECTION = new BindGroupLayout(List.of("Projection"));
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = new BindGroupLayout(List.of("DynamicTransforms"));
    public static final BindGroupLayout FOG = new BindGroupLayout(List.of("Fog"));
    public static final BindGroupLayout LIGHTING = new BindGroupLayout(List.of("Lighting"));
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout(List.of("Sampler0"));
    public static final BindGroupLayout SAMPLER0_SAMPLER2 = new BindGroupLayout(List.of("Sampler0", "Sampler2"));

    private BindGroupLayouts() {
    }
}
