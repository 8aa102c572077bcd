// Stand-in for Minecraft's net.minecraft.client.renderer.state.gui.GuiRenderState: only the members the mod calls.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** What one GUI frame draws; the stand-in draws no frames, so what is queued is dropped. */
public class GuiRenderState {

    public void addGuiElement(final GuiElementRenderState element) {
    }

    /** Queues a blit in the layer being filled, as picture-in-picture renderers do with their image. */
    public void submitBlitToCurrentLayer(final BlitRenderState blit) {
    }

    public void addPicturesInPictureState(final PictureInPictureRenderState picture) {
    }
}
