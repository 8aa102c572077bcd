// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: only the members the mod and the stand-in use.
package com.mojang.blaze3d.platform;

/** The game window's size in pixels and its GUI scale; the stand-in opens no real window. */
public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(final int width, final int height, final int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getGuiScale() {
        return this.guiScale;
    }

    /** The width in GUI units: pixels divided by the scale, rounded up as the game does. */
    public int getGuiScaledWidth() {
        return (this.width + this.guiScale - 1) / this.guiScale;
    }

    public int getGuiScaledHeight() {
        return (this.height + this.guiScale - 1) / this.guiScale;
    }
}
