// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: only the members the mod calls.
package net.minecraft.client.renderer;

/** Draws the level; the stand-in has no sections waiting to be built. */
public class LevelRenderer {

    /** Whether every section in view has been built and drawn; with nothing to build, always so. */
    public boolean hasRenderedAllSections() {
        return true;
    }
}
