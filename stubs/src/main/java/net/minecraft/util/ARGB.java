// Stand-in for Minecraft's net.minecraft.util.ARGB: only the members the mod uses.
package net.minecraft.util;

/** Colours packed as alpha, red, green and blue, 8 bits each from the top. */
public final class ARGB {

    private ARGB() {
    }

    public static int alpha(final int color) {
        return color >>> 24;
    }

    public static int red(final int color) {
        return color >> 16 & 0xFF;
    }

    public static int green(final int color) {
        return color >> 8 & 0xFF;
    }

    public static int blue(final int color) {
        return color & 0xFF;
    }

    public static float alphaFloat(final int color) {
        return alpha(color) / 255.0F;
    }

    public static float redFloat(final int color) {
        return red(color) / 255.0F;
    }

    public static float greenFloat(final int color) {
        return green(color) / 255.0F;
    }

    public static float blueFloat(final int color) {
        return blue(color) / 255.0F;
    }

    public static int color(final int alpha, final int red, final int green, final int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** An opaque colour. */
    public static int color(final int red, final int green, final int blue) {
        return color(255, red, green, blue);
    }

    /** {@code rgb} with its alpha replaced. */
    public static int color(final int alpha, final int rgb) {
        return alpha << 24 | rgb & 0xFFFFFF;
    }

    /** {@code rgb} with its alpha replaced, given from 0 to 1. */
    public static int color(final float alpha, final int rgb) {
        return as8BitChannel(alpha) << 24 | rgb & 0xFFFFFF;
    }

    public static int colorFromFloat(final float alpha, final float red, final float green, final float blue) {
        return color(as8BitChannel(alpha), as8BitChannel(red), as8BitChannel(green), as8BitChannel(blue));
    }

    /** White at the given opacity, 0 to 1. */
    public static int white(final float alpha) {
        return as8BitChannel(alpha) << 24 | 0xFFFFFF;
    }

    /** The colour with red, green and blue scaled by {@code scale} (capped at full), alpha kept. */
    public static int scaleRGB(final int color, final float scale) {
        return color(alpha(color), scaleChannel(red(color), scale), scaleChannel(green(color), scale), scaleChannel(blue(color), scale));
    }

    /** Each channel, alpha too, a share {@code delta} of the way from {@code from} to {@code to}. */
    public static int srgbLerp(final float delta, final int from, final int to) {
        return color(lerpChannel(delta, alpha(from), alpha(to)), lerpChannel(delta, red(from), red(to)),
                lerpChannel(delta, green(from), green(to)), lerpChannel(delta, blue(from), blue(to)));
    }

    private static int as8BitChannel(final float value) {
        return Mth.floor(value * 255.0F);
    }

    private static int scaleChannel(final int channel, final float scale) {
        return Mth.clamp((int) (channel * scale), 0, 255);
    }

    private static int lerpChannel(final float delta, final int from, final int to) {
        return from + Mth.floor(delta * (to - from));
    }
}
