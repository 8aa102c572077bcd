// Stand-in for Minecraft's com.mojang.blaze3d.platform.Lighting: only the members the mod calls.
package com.mojang.blaze3d.platform;

/** The directional lights for level drawing; the stand-in has no shader lights to set. */
public final class Lighting {

    /** Makes {@code entry}'s lights the shader lights. */
    public void setupFor(final Entry entry) {
    }

    /** The light sets. */
    public enum Entry {
        LEVEL
    }
}
