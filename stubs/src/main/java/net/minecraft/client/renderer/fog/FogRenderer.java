// Stand-in for Minecraft's net.minecraft.client.renderer.fog.FogRenderer: only the members the mod calls.
package net.minecraft.client.renderer.fog;

/** Works out and uploads the frame's fog. */
public final class FogRenderer {
    /** A colour (vec4) and six distances, padded to std140's 16-byte multiple. */
    public static final int FOG_UBO_SIZE = 48;

    private FogRenderer() {
    }
}
