/*
 * Draws the dialing computer's screen into an int array of packed pixels (alpha in the top byte),
 * which copyTo writes into a NativeImage. Every drawing call except clear and set goes through
 * blend, which clips to the canvas and composites with the colour's alpha scaled by a coverage
 * fraction. Lines and arcs step along their path placing bilinear half-strength dots. Text uses
 * 8×8 shapes read lazily from the ascii font texture into static arrays shared by all canvases.
 * Address glyphs come from a sheet of 64-pixel cells, read once per sheet and downscaled into a
 * cache per sheet, symbol and size. forgetFonts empties the static caches so the next draw reads
 * the textures again.
 */
package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The dialing computer's screen, drawn in software into a pixel array: shapes, bitmap-font text
 * and address glyphs read from textures.
 */
public final class ComputerCanvas {

    private static final Identifier FONT = Identifier.withDefaultNamespace("textures/font/ascii.png");

    /**
     * Font cells are always sampled into 8×8 shapes, whatever the texture's size.
     */
    private static final int CELL = 8;
    private static final int GLYPH_CELL = 64;
    /**
     * Glyph sheets hold 10 cells per row, so symbol index 23 sits in column 3, row 2.
     */
    private static final int GLYPH_COLUMNS = 10;
    /**
     * Null until loadFont runs, and again after forgetFonts; indexed by byte code, each entry a
     * row-major 8×8 mask.
     */
    private static boolean @Nullable [][] font;
    /**
     * Advance width of each byte code in font pixels, before scaling, filled by loadFont.
     */
    private static final int[] WIDTHS = new int[256];
    private static final Map<Identifier, float[][]> GLYPHS = new HashMap<>();
    /**
     * Downscaled glyph masks keyed by "sheet/index/size", so each sheet, symbol and size is scaled
     * once.
     */
    private static final Map<String, float[]> SCALED = new HashMap<>();

    public final int width;
    public final int height;
    /**
     * Row-major: pixel (x, y) is at y * width + x.
     */
    public final int[] pixels;

    public ComputerCanvas(final int width, final int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Drops the cached font and glyphs so they are read again. */
    public static void forgetFonts() {
        font = null;
        GLYPHS.clear();
        SCALED.clear();
    }

    public void clear(final int abgr) {
        Arrays.fill(this.pixels, abgr);
    }

    /** Blends one pixel, its colour's alpha scaled by {@code cover}. */
    public void blend(final int x, final int y, final int abgr, final float cover) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            return;
        }
        // Cover is clamped to [0, 1] first; an opaque colour at cover 0.5 gives alpha 0.5.
        final float alpha = (abgr >>> 24) / 255f * Math.min(1f, Math.max(0f, cover));
        if (alpha <= 0) {
            return;
        }
        final int index = y * this.width + x;
        final int under = this.pixels[index];
        // Source-over compositing: the pixel underneath keeps its alpha times what the new colour
        // leaves. Over an opaque pixel at alpha 0.5, below is 0.5, out is 1 and each channel is
        // the plain average. Out is never zero here because alpha is positive.
        final float below = (under >>> 24) / 255f * (1f - alpha);
        final float out = alpha + below;
        final int r = (int) (((abgr >> 16 & 0xff) * alpha + (under >> 16 & 0xff) * below) / out);
        final int g = (int) (((abgr >> 8 & 0xff) * alpha + (under >> 8 & 0xff) * below) / out);
        final int b = (int) (((abgr & 0xff) * alpha + (under & 0xff) * below) / out);
        // The combined alpha is rounded while the channels are truncated.
        this.pixels[index] = Math.round(out * 255f) << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Overwrites without blending, clamping the row and column ranges to the canvas.
     */
    public void set(final int x, final int y, final int w, final int h, final int abgr) {
        for (int j = Math.max(0, y); j < Math.min(this.height, y + h); j++) {
            Arrays.fill(this.pixels, j * this.width + Math.max(0, x),
                    j * this.width + Math.min(this.width, x + w), abgr);
        }
    }

    /**
     * Blends at full cover, so the colour's own alpha still applies; clipping happens per pixel in
     * blend.
     */
    public void fill(final int x, final int y, final int w, final int h, final int abgr) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                this.blend(i, j, abgr, 1f);
            }
        }
    }

    /**
     * A one-pixel outline; the side edges skip the top and bottom rows so the corners are not
     * blended twice.
     */
    public void rect(final int x, final int y, final int w, final int h, final int abgr) {
        this.fill(x, y, w, 1, abgr);
        this.fill(x, y + h - 1, w, 1, abgr);
        this.fill(x, y + 1, 1, h - 2, abgr);
        this.fill(x + w - 1, y + 1, 1, h - 2, abgr);
    }

    public void line(final double x0, final double y0, final double x1, final double y1, final int abgr) {
        final double length = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        // Two samples per pixel along the longer axis: a 10-pixel line takes 20 steps, 21 dots. A
        // zero-length line still takes one step.
        final int steps = Math.max(1, (int) Math.ceil(length * 2));
        for (int i = 0; i <= steps; i++) {
            final double t = (double) i / steps;
            this.dot(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, abgr);
        }
    }

    /** A half-strength dot spread bilinearly over the four pixels around (x, y). */
    private void dot(final double x, final double y, final int abgr) {
        // The four weights sum to 0.5. For (2.25, 3.5), fx is 0.25 and fy 0.5, so pixel (2, 3)
        // gets 0.75 × 0.5 × 0.5 = 0.1875.
        final int ix = (int) Math.floor(x);
        final int iy = (int) Math.floor(y);
        final float fx = (float) (x - ix);
        final float fy = (float) (y - iy);
        this.blend(ix, iy, abgr, (1f - fx) * (1f - fy) * 0.5f);
        this.blend(ix + 1, iy, abgr, fx * (1f - fy) * 0.5f);
        this.blend(ix, iy + 1, abgr, (1f - fx) * fy * 0.5f);
        this.blend(ix + 1, iy + 1, abgr, fx * fy * 0.5f);
    }

    public void circle(final double cx, final double cy, final double radius, final int abgr) {
        this.arc(cx, cy, radius, 0.0, 360.0, abgr);
    }

    /** An arc swept clockwise from the top, 0° up, 90° to the right. */
    public void arc(final double cx, final double cy, final double radius, final double from, final double to,
                    final int abgr) {
        // Two samples per pixel of arc length, at least 8: a full circle of radius 10 takes 125
        // steps.
        final int steps = Math.max(8, (int) (Math.abs(to - from) / 360.0 * radius * Math.PI * 4));
        for (int i = 0; i <= steps; i++) {
            final double angle = Math.toRadians(from + (to - from) * i / steps);
            // Sine for x and minus cosine for y put 0° at the top and turn clockwise, since y
            // grows downward.
            this.dot(cx + Math.sin(angle) * radius, cy - Math.cos(angle) * radius, abgr);
        }
    }

    /** Disc blending sub-pixel, so small dots don't stair-step. */
    public void disc(final double cx, final double cy, final double radius, final int abgr) {
        // Scans a box one pixel past the radius. Cover is radius minus the pixel centre's distance
        // plus 0.5, so centres within radius − 0.5 are full, those beyond radius + 0.5 get
        // nothing, and the edge ramps linearly between.
        for (int y = (int) (cy - radius - 1); y <= cy + radius + 1; y++) {
            for (int x = (int) (cx - radius - 1); x <= cx + radius + 1; x++) {
                final double distance = Math.hypot(x + 0.5 - cx, y + 0.5 - cy);
                this.blend(x, y, abgr, (float) (radius - distance + 0.5));
            }
        }
    }

    public int textWidth(final String text, final int scale) {
        loadFont();
        int width = 0;
        for (final char character : text.toCharArray()) {
            // Each character advances its width plus one gap pixel, times scale; the trailing gap
            // is dropped below, and empty text gives 0. Characters above 255 fold onto byte codes.
            width += (WIDTHS[character & 0xff] + 1) * scale;
        }
        return Math.max(0, width - scale);
    }

    public void text(final String text, final int x, final int y, final int scale, final int abgr) {
        loadFont();
        // Read once into a local for the whole string.
        final boolean[][] shapes = font;
        if (shapes == null) {
            return;
        }
        int left = x;
        for (final char character : text.toCharArray()) {
            final int code = character & 0xff;
            final boolean[] shape = shapes[code];
            for (int j = 0; j < CELL; j++) {
                for (int i = 0; i < CELL; i++) {
                    if (shape[j * CELL + i]) {
                        this.fill(left + i * scale, y + j * scale, scale, scale, abgr);
                    }
                }
            }
            // Advances by the same rule as textWidth, so centred text lines up with its measured
            // width.
            left += (WIDTHS[code] + 1) * scale;
        }
    }

    public void centeredText(final String text, final int x, final int y, final int scale, final int abgr) {
        // Integer halving: text 15 wide at x 100 starts at 93.
        this.text(text, x - this.textWidth(text, scale) / 2, y, scale, abgr);
    }

    /** Draws one address glyph in a {@code size}-pixel square centred on (cx, cy). */
    public void glyph(final Identifier glyphs, final char character, final double cx, final double cy, final int size,
                      final int abgr) {
        final float[] mask = scaled(glyphs, character, size);
        if (mask == null) {
            return;
        }
        // Rounded corner: a 9-pixel glyph centred on 10.0 starts at round(5.5) = 6.
        final int left = (int) Math.round(cx - size / 2.0);
        final int top = (int) Math.round(cy - size / 2.0);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final float cover = mask[y * size + x];
                if (cover > 0) {
                    this.blend(left + x, top + y, abgr, cover);
                }
            }
        }
    }

    /** Copies this canvas into the image. */
    public void copyTo(final NativeImage image) {
        // The image must be at least width × height.
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                image.setPixel(x, y, this.pixels[y * this.width + x]);
            }
        }
    }

    /** Coverage of one glyph over a {@code size}-pixel square, or null for a symbol the sheet lacks. */
    private static float @Nullable [] scaled(final Identifier glyphs, final char character, final int size) {
        // Characters with no symbol get index -1, and so null.
        final int index = Symbol.of(character).map(Symbol::index).orElse(-1);
        if (index < 0 || size <= 0) {
            return null;
        }
        final String key = glyphs + "/" + index + "/" + size;
        final float[] cached = SCALED.get(key);
        if (cached != null) {
            return cached;
        }
        // A sheet that fails to read is cached as all-zero coverage, so its glyphs draw nothing
        // until forgetFonts.
        final float[][] all = GLYPHS.computeIfAbsent(glyphs, ComputerCanvas::readGlyphs);
        if (index >= all.length) {
            return null;
        }
        final float[] source = all[index];
        final int cell = GLYPH_CELL;
        final float[] mask = new float[size * size];
        // Each scaled pixel averages the source pixels it covers, boosted and capped at full cover.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Box filter: at size 16, x = 3 covers source columns 12 to 15. Scaling up to 128,
                // x = 3 gives x0 1 and the max keeps x1 at 2, so every box holds at least one
                // pixel and the division below never divides by zero.
                final int x0 = x * cell / size;
                final int x1 = Math.max(x0 + 1, (x + 1) * cell / size);
                final int y0 = y * cell / size;
                final int y1 = Math.max(y0 + 1, (y + 1) * cell / size);
                float sum = 0;
                for (int j = y0; j < y1; j++) {
                    for (int i = x0; i < x1; i++) {
                        sum += source[j * cell + i];
                    }
                }
                // An average of 0.5 becomes 0.8; any average of 0.625 or more is full cover.
                mask[y * size + x] = Math.min(1f, 1.6f * sum / ((x1 - x0) * (y1 - y0)));
            }
        }
        SCALED.put(key, mask);
        return mask;
    }

    private static float[][] readGlyphs(final Identifier glyphs) {
        final int count = Symbol.COUNT;
        final float[][] all = new float[count][GLYPH_CELL * GLYPH_CELL];
        try (final NativeImage image = read(glyphs)) {
            if (image == null) {
                return all;
            }
            for (int index = 0; index < count; index++) {
                // Index 23 starts at (3 × 64, 2 × 64) = (192, 128).
                final int left = index % GLYPH_COLUMNS * GLYPH_CELL;
                final int top = index / GLYPH_COLUMNS * GLYPH_CELL;
                for (int y = 0; y < GLYPH_CELL; y++) {
                    for (int x = 0; x < GLYPH_CELL; x++) {
                        // Coverage from the alpha channel.
                        all[index][y * GLYPH_CELL + x] = (image.getPixel(left + x, top + y) >>> 24) / 255f;
                    }
                }
            }
        }
        return all;
    }

    private static void loadFont() {
        if (font != null) {
            return;
        }
        final boolean[][] shapes = new boolean[256][CELL * CELL];
        try (final NativeImage image = read(FONT)) {
            if (image != null) {
                // The font sheet is a 16×16 grid of codes; a 256-pixel sheet has 16-pixel cells,
                // sampled every second pixel.
                final int cell = image.getWidth() / 16;
                for (int code = 0; code < 256; code++) {
                    // A space has no opaque pixels, so it starts at width 3; other codes take
                    // their rightmost set column plus one, or 0 if blank.
                    int widest = code == ' ' ? 3 : 0;
                    for (int y = 0; y < CELL; y++) {
                        for (int x = 0; x < CELL; x++) {
                            final int pixel = image.getPixel(code % 16 * cell + x * cell / CELL,
                                    code / 16 * cell + y * cell / CELL);
                            // Only alpha above half sets a pixel.
                            if (pixel >>> 24 > 0x7f) {
                                shapes[code][y * CELL + x] = true;
                                widest = Math.max(widest, x + 1);
                            }
                        }
                    }
                    WIDTHS[code] = widest;
                }
            }
        }
        // Set even when the texture failed to read, leaving blank shapes, so the read is not
        // retried until forgetFonts.
        font = shapes;
    }

    private static @Nullable NativeImage read(final Identifier texture) {
        // The stream is closed either way; a read failure is logged and becomes null, which
        // callers treat as a blank texture.
        try (final InputStream in = Minecraft.getInstance().getResourceManager().open(texture)) {
            return NativeImage.read(in);
        } catch (final IOException e) {
            SGCraft.LOG.error("Couldn't read {} for the dialing computer's screen", texture, e);
            return null;
        }
    }
}
