// Stand-in for Minecraft's net.minecraft.client.gui.render.pip.PictureInPictureRenderer: only the members the mod calls.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/**
 * Draws one kind of picture-in-picture: each frame, for each picture of its state class, it renders
 * into a texture of its own that the GUI then shows. There are no pixels here, so the texture is
 * never made; the rendering itself still runs.
 */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {

    /** The state class this renderer draws; the GUI picks the renderer by it. */
    public abstract Class<T> getRenderStateClass();

    /** Renders one picture for this frame; {@code guiScale} is window pixels per GUI pixel. */
    public void prepare(final T state, final GuiRenderState guiRenderState, final int guiScale) {
        // Renders with a fresh, unscaled pose and ignores guiScale; Minecraft's scales and
        // positions the pose first.
        this.renderToTexture(state, new PoseStack());
    }

    /** Draws the picture into the renderer's texture. */
    protected abstract void renderToTexture(T state, PoseStack poseStack);

    /** The debug name of the renderer's texture. */
    protected abstract String getTextureLabel();

    @Override
    public void close() {
    }
}
