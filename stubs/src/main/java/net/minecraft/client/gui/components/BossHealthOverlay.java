// Stand-in for Minecraft's net.minecraft.client.gui.components.BossHealthOverlay: only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The boss bars at the top of the HUD; the stand-in has no bosses to show, so it puts out nothing. */
public class BossHealthOverlay {

    public void extractRenderState(final GuiGraphicsExtractor graphics) {
    }
}
