// Stand-in for Minecraft's net.minecraft.world.level.material.FogType: only the members the mod calls.
package net.minecraft.world.level.material;

/** What the camera is in, which sets the fog drawn around it. */
public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
