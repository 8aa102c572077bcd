// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: only the members the mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** An RGBA image in memory: pixels read and written as ARGB, PNG read and written through ImageIO. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /** A blank (transparent black) image; {@code zero} is kept for the game's signature, the pixels always start zeroed. */
    public NativeImage(final int width, final int height, final boolean zero) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG. */
    public static NativeImage read(final InputStream in) throws IOException {
        final BufferedImage read = ImageIO.read(in);
        if (read == null) {
            throw new IOException("Not a readable image");
        }
        final NativeImage image = new NativeImage(read.getWidth(), read.getHeight(), false);
        read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** The pixel as ARGB. */
    public int getPixel(final int x, final int y) {
        return this.pixels[index(x, y)];
    }

    /** Sets the pixel from ARGB. */
    public void setPixel(final int x, final int y, final int argb) {
        this.pixels[index(x, y)] = argb;
    }

    /** Sets the pixel from ABGR, the byte order of a GPU read-back. */
    public void setPixelABGR(final int x, final int y, final int abgr) {
        this.pixels[index(x, y)] = abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF;
    }

    public void writeToFile(final File file) throws IOException {
        writeToFile(file.toPath());
    }

    /** Writes the image as a PNG. */
    public void writeToFile(final Path file) throws IOException {
        final BufferedImage out = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, this.width, this.height, this.pixels, 0, this.width);
        if (!ImageIO.write(out, "png", file.toFile())) {
            throw new IOException("No PNG writer");
        }
    }

    private int index(final int x, final int y) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside the " + this.width + "x" + this.height + " image");
        }
        return y * this.width + x;
    }

    @Override
    public void close() {
        // The pixels are plain heap memory.
    }
}
