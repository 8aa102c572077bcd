package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.jspecify.annotations.Nullable;

/**
 * A one-shot render of the current remote view scene, read back into an image in host memory.
 */
public final class RemoteViewSnapshot {
    private RemoteViewSnapshot() {
    }

    private static float aspect;
    private static @Nullable Consumer<@Nullable NativeImage> pending;

    /**
     * Replaces any request still waiting, which is answered with {@code null}.
     */
    public static void request(final float aspect, final Consumer<@Nullable NativeImage> done) {
        final Consumer<@Nullable NativeImage> before = pending;
        RemoteViewSnapshot.aspect = aspect;
        pending = done;
        if (before != null) {
            before.accept(null);
        }
    }

    /**
     * Draws the pending request into an offscreen target and starts the readback. The image arrives once the copy is done;
     * {@code null} when there is no loaded scene, no room to draw in, or drawing fails.
     */
    public static void render() {
        final Consumer<@Nullable NativeImage> done = pending;
        if (done == null) {
            return;
        }
        // The request is cleared before any drawing, so a request made from a callback below is
        // kept for the next render.
        pending = null;
        final Minecraft minecraft = Minecraft.getInstance();
        final RemoteViewScene scene = RemoteViewClient.scene();
        final int[] size = size(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(), aspect);
        if (scene == null || !scene.loaded() || size[0] <= 0 || size[1] <= 0) {
            done.accept(null);
            return;
        }
        final RemoteViewTarget target = new RemoteViewTarget("SGCraft remote view snapshot");
        final float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        final GpuTexture drawn;
        try {
            drawn = target.draw(scene, size[0], size[1], minecraft.gameRenderer.featureRenderDispatcher(), partialTick) ? target.color() : null;
        } catch (final RuntimeException ex) {
            SGCraft.LOG.error("Couldn't draw a remote view snapshot", ex);
            target.close();
            done.accept(null);
            return;
        }
        if (drawn == null) {
            target.close();
            done.accept(null);
            return;
        }
        readBack(target, drawn, size[0], size[1], done);
    }

    /**
     * Copies the drawn colour texture into a buffer and turns it into an opaque image once the copy is done; the target and buffer are
     * closed afterwards either way.
     */
    private static void readBack(final RemoteViewTarget target, final GpuTexture drawn, final int width, final int height, final Consumer<@Nullable NativeImage> done) {
        final GpuDevice device = RenderSystem.getDevice();
        final int pixel = drawn.getFormat().blockSize();
        // The long product keeps width times height times pixel size from overflowing int for
        // large windows.
        final GpuBuffer buffer = device.createBuffer(() -> "SGCraft remote view snapshot", 9, (long) width * height * pixel);
        device.createCommandEncoder().copyTextureToBuffer(drawn, buffer, 0L, () -> {
            NativeImage image = null;
            try (GpuBufferSlice.MappedView read = buffer.map(true, false)) {
                image = new NativeImage(width, height, false);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // The buffer's rows run bottom-up; the image's run top-down.
                        image.setPixelABGR(x, height - y - 1, read.data().getInt((x + y * width) * pixel) | 0xFF000000);
                    }
                }
            } catch (final RuntimeException ex) {
                SGCraft.LOG.error("Couldn't read back a remote view snapshot", ex);
                if (image != null) {
                    image.close();
                    image = null;
                }
            } finally {
                buffer.close();
                target.close();
            }
            // The callback runs after the finally block, so it gets null on a failed read and the
            // buffer and target are already closed.
            done.accept(image);
        }, 0);
    }

    /**
     * The widest image of {@code aspect} that fits in the window, at least one pixel each way; zero by zero when the window or aspect
     * is unusable.
     */
    private static int[] size(final int screenWidth, final int screenHeight, final float aspect) {
        if (screenWidth <= 0 || screenHeight <= 0 || aspect <= 0.0F || !Float.isFinite(aspect)) {
            return new int[] {0, 0};
        }
        // For a 1920 by 1080 window at aspect 1.0, tall is 1920, too high, so the result is 1080
        // by 1080.
        final int tall = Math.round(screenWidth / aspect);
        if (tall <= screenHeight) {
            return new int[] {screenWidth, Math.max(1, tall)};
        }
        return new int[] {Math.max(1, Math.round(screenHeight * aspect)), screenHeight};
    }
}
