// Stand-in for Minecraft's net.minecraft.world.attribute.SpatialAttributeInterpolator: only the members the mod calls.
package net.minecraft.world.attribute;

/** Blends attribute values between nearby biomes; the stand-in has no biome blending, so callers pass null. */
public final class SpatialAttributeInterpolator {

    private SpatialAttributeInterpolator() {
    }
}
