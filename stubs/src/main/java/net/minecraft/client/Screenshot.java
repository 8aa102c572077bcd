// Stand-in for Minecraft's net.minecraft.client.Screenshot: only the members the mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Consumer;

/** Captures what a render target shows. */
public final class Screenshot {

    private Screenshot() {
    }

    /**
     * Hands {@code callback} an image of the target's size. The stand-in draws no pixels, so the
     * image is blank (transparent), as the target is.
     */
    public static void takeScreenshot(final RenderTarget target, final Consumer<NativeImage> callback) {
        // Calls back at once; the game's waits for the GPU readback.
        callback.accept(new NativeImage(target.width, target.height, true));
    }
}
