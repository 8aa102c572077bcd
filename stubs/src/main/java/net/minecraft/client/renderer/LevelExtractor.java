// Stand-in for Minecraft's net.minecraft.client.renderer.LevelExtractor: only the members the mod calls.
package net.minecraft.client.renderer;

/** Gathers what the level renderer draws each frame, and which sections to build again. */
public class LevelExtractor {

    /** Marks a section to be meshed again; the stand-in meshes no sections, so nothing is queued. */
    public void setSectionDirty(final int sectionX, final int sectionY, final int sectionZ) {
    }
}
