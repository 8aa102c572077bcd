package com.valsalor.sgcraft.mod.client.view;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.jspecify.annotations.Nullable;

/**
 * Draws the pictures {@link RemoteViewRenderer} queues: the view goes into a target of its own at
 * the picture's size in window pixels, and that target's image is what the screen shows.
 */
public final class RemoteViewPicture extends PictureInPictureRenderer<RemoteViewPicture.State> {

    private static final String LABEL = "SGCraft remote view picture";

    /**
     * The view's own target, reused from picture to picture and resized by each prepare call. It
     * is closed together with this renderer.
     */
    private final RemoteViewTarget target = new RemoteViewTarget(LABEL);

    /** One picture: the view and the screen rectangle it fills. */
    record State(RemoteViewScene scene, int x0, int y0, int x1, int y1, float partialTick, @Nullable ScreenRectangle scissorArea,
            @Nullable ScreenRectangle bounds) implements PictureInPictureRenderState {

        State(final RemoteViewScene scene, final int x0, final int y0, final int x1, final int y1, final float partialTick,
                final @Nullable ScreenRectangle scissorArea) {
            // The bounds are derived from the rectangle and the scissor area, so a picture clipped
            // by a scroll area reports only its visible part.
            this(scene, x0, y0, x1, y1, partialTick, scissorArea, PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea));
        }

        @Override
        public float scale() {
            // No extra scale is applied, because prepare already sizes the target in window
            // pixels.
            return 1.0F;
        }
    }

    @Override
    public Class<State> getRenderStateClass() {
        return State.class;
    }

    @Override
    public void prepare(final State state, final GuiRenderState gui, final int guiScale) {
        // Drawn at the picture's size in window pixels, so it stays sharp at any GUI scale.
        final int width = (state.x1() - state.x0()) * guiScale;
        // For example, a 100 by 60 picture at GUI scale 3 draws into a 300 by 180 target.
        final int height = (state.y1() - state.y0()) * guiScale;
        final Minecraft minecraft = Minecraft.getInstance();
        // When the target draws nothing, no blit is submitted, and the rectangle shows nothing
        // this frame.
        if (!this.target.draw(state.scene(), width, height, minecraft.gameRenderer.featureRenderDispatcher(), state.partialTick())) {
            return;
        }
        final GpuTextureView image = this.target.colorView();
        // The image's rows run bottom-up, so v runs from 1 at the top to 0 at the bottom.
        gui.submitBlitToCurrentLayer(new BlitRenderState(RenderPipelines.GUI_TEXTURED,
                TextureSetup.singleTexture(image, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)), state.pose(),
                state.x0(), state.y0(), state.x1(), state.y1(), 0.0F, 1.0F, 1.0F, 0.0F, -1, state.scissorArea(), null));
    }

    @Override
    protected void renderToTexture(final State state, final PoseStack poseStack) {
        // Not reached: prepare draws into the view's own target rather than this renderer's texture.
    }

    @Override
    protected String getTextureLabel() {
        return LABEL;
    }

    @Override
    public void close() {
        super.close();
        // The view's target is not the base renderer's texture, so it is released here as well.
        this.target.close();
    }
}
