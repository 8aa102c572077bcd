// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: only the members the mod calls.
package net.minecraft.client.renderer.texture;

/** The hurt and white-flash overlay, addressed by packed coordinates. */
public final class OverlayTexture {
    /** No flash (u 0) and not hurt (v 10), packed as v in the high half. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
