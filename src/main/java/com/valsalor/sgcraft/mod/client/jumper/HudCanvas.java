package com.valsalor.sgcraft.mod.client.jumper;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * One rasterized layer of the HUD: pixels uploaded into a
 * {@link DynamicTexture} and shown as a single blit.
 */
final class HudCanvas {
    private final String label;
    private @Nullable DynamicTexture texture;

    HudCanvas(final String label) {
        this.label = label;
    }

    /** The pixel buffer at the requested size, recreating the texture on resize. */
    NativeImage pixels(final int width, final int height) {
        // A resize needs a new texture, because a DynamicTexture keeps the size it was created
        // with.
        if (this.texture == null
                || this.texture.getPixels().getWidth() != width
                || this.texture.getPixels().getHeight() != height) {
            if (this.texture != null) {
                // Closes the old texture before replacing it so its native pixels and GPU texture
                // are released.
                this.texture.close();
            }
            this.texture = new DynamicTexture(() -> this.label, width, height, true);
        }
        return this.texture.getPixels();
    }

    /** Whether the texture is already the requested size. */
    boolean sized(final int width, final int height) {
        return this.texture != null
                && this.texture.getPixels().getWidth() == width
                && this.texture.getPixels().getHeight() == height;
    }

    /**
     * Pixel edits only show on screen after an upload; before the first pixels() call this does
     * nothing.
     */
    void upload() {
        if (this.texture != null) {
            this.texture.upload();
        }
    }

    /** The whole texture, flipped horizontally when {@code mirrored}. */
    void draw(final GuiGraphicsExtractor graphics, final int x0, final int y0, final int x1, final int y1, final boolean mirrored) {
        if (this.texture != null) {
            // Texture u runs from 1 to 0 when mirrored, which flips the image left to right.
            graphics.blit(this.texture.getTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR),
                    x0, y0, x1, y1,
                    mirrored ? 1F : 0F, mirrored ? 0F : 1F, 0F, 1F);
        }
    }

    /** A horizontal slice of the pixels, given in uv. */
    void drawPart(final GuiGraphicsExtractor graphics, final int x0, final int y0, final int x1, final int y1,
                  final float u0, final float u1) {
        if (this.texture != null) {
            graphics.blit(this.texture.getTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR),
                    x0, y0, x1, y1, u0, u1, 0F, 1F);
        }
    }

    /** {@code top} blended over {@code under}, weighted by {@code amount}. */
    static int over(final int under, final int top, final float amount) {
        // Over a fully transparent pixel the under color adds nothing, so only top's alpha is
        // scaled.
        if (under >>> 24 == 0) {
            return fade(top, amount);
        }
        // The effective weight is amount times top's own alpha, e.g. amount 0.5 with top alpha 128
        // gives about 0.25.
        final float t = Mth.clamp(amount, 0, 1) * (top >>> 24) / 255F;
        // Alpha only grows toward 255 by the weight t; it never drops below under's alpha.
        final int alpha = Math.round((under >>> 24) + (255 - (under >>> 24)) * t);
        final int r = Math.round(Mth.lerp(t, under >> 16 & 255, top >> 16 & 255));
        final int g = Math.round(Mth.lerp(t, under >> 8 & 255, top >> 8 & 255));
        final int b = Math.round(Mth.lerp(t, under & 255, top & 255));
        return alpha << 24 | r << 16 | g << 8 | b;
    }

    /** A color with its alpha scaled by {@code amount}. */
    static int fade(final int color, final float amount) {
        // Only alpha changes; RGB is kept and is not premultiplied.
        return Math.round((color >>> 24) * Mth.clamp(amount, 0, 1)) << 24 | (color & 0x00FFFFFF);
    }
}
