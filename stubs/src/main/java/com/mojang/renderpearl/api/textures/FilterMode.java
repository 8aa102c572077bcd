// Stand-in for Minecraft's com.mojang.renderpearl.api.textures.FilterMode: only the members the mod calls.
package com.mojang.renderpearl.api.textures;

/** How a sampler blends neighbouring texels. */
public enum FilterMode {
    NEAREST,
    LINEAR
}
