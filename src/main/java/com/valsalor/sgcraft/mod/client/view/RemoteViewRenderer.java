package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.Nullable;

/**
 * Puts this client's own remote view into a screen, as a picture that {@link RemoteViewPicture}
 * draws, and holds the lightmap a view lights its world with while it draws.
 */
public final class RemoteViewRenderer {

    /** The lightmap of the view drawing right now; null between views. */
    private static @Nullable GpuTextureView lightmap;

    private RemoteViewRenderer() {
    }

    /** The lightmap the game renderer hands out in place of its own, or null when no view is drawing. */
    public static @Nullable GpuTextureView lightmapOverride() {
        return lightmap;
    }

    /**
     * Only this package sets it, and it must go back to null once a view has drawn, or the game
     * keeps lighting with a stale lightmap.
     */
    static void setLightmapOverride(final @Nullable GpuTextureView lightmap) {
        RemoteViewRenderer.lightmap = lightmap;
    }

    /**
     * Queues a picture of the own view filling the rectangle from {@code left}, {@code top} to
     * {@code right}, {@code bottom}. Returns whether there is a picture: not without an own view,
     * nor before the area around its camera is loaded.
     */
    public static boolean extract(final GuiGraphicsExtractor graphics, final int left, final int top, final int right, final int bottom,
            final float partialTick) {
        final RemoteViewScene scene = RemoteViewClient.scene();
        // An empty or inverted rectangle queues nothing.
        if (scene == null || right <= left || bottom <= top) {
            return false;
        }
        // As for a display, the area around the camera is meshed before the first picture.
        if (!scene.loaded()) {
            // The camera position at the current time decides the area to mesh. A view that is
            // still not loaded is tried again on the next call.
            scene.prepare(scene.cameraPosition(System.nanoTime()));
            if (!scene.loaded()) {
                return false;
            }
        }
        // The displays hold off while a screen shows the view, leaving the frame time to it.
        RemoteViewDisplays.screenShown();
        // The state is built once the platform supplies the current scissor area, so the picture
        // clips like the rest of the screen.
        ClientPlatform.get().submitPictureInPicture(graphics,
                scissor -> new RemoteViewPicture.State(scene, left, top, right, bottom, partialTick, scissor));
        return true;
    }
}
