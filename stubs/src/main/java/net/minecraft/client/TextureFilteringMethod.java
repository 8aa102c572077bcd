// Stand-in for Minecraft's net.minecraft.client.TextureFilteringMethod: only the members the mod uses.
package net.minecraft.client;

/** The texture filtering the video settings choose. */
public enum TextureFilteringMethod {
    NONE,
    RGSS,
    ANISOTROPIC
}
