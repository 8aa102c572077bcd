// Stand-in for Minecraft's net.minecraft.client.gui.render.GuiRenderer: only the members the mod's mixins target.
package net.minecraft.client.gui.render;

/** Draws the GUI extracted for a frame over the level; the stand-in draws nothing. */
public class GuiRenderer {

    public void render() {
    }
}
