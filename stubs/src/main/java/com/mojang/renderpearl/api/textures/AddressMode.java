// Stand-in for Minecraft's com.mojang.renderpearl.api.textures.AddressMode: only the members the mod calls.
package com.mojang.renderpearl.api.textures;

/** What a sampler reads past a texture's edge. */
public enum AddressMode {
    REPEAT,
    CLAMP_TO_EDGE
}
