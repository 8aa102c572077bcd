/*
 * Builds one solid-color quad whose left and right sides are vertical edges that may differ in
 * height, and queues it into the GUI render state through an accessor on the graphics extractor.
 * The add method sorts the edges, copies the current 2D pose, computes pixel bounds under that
 * pose and stores the four corners. When the GUI draws it, buildVertices sends those corners
 * through the stored pose, using the untextured GUI pipeline with no scissor.
 */
package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.mixin.client.GuiGraphicsExtractorAccessor;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

/**
 * One flat-colored quad between two vertical edges, submitted as a single
 * GUI element.
 */
record HudQuad(Matrix3x2fc pose, float[] corners, int color, @Nullable ScreenRectangle bounds)
        implements GuiElementRenderState {

    /** Queues a quad from the vertical edge at {@code x0} to the one at {@code x1}; nothing when they coincide. */
    static void add(final GuiGraphicsExtractor graphics, final float x0, final float y0Top, final float y0Bottom,
                    float x1, float y1Top, float y1Bottom, final int color) {
        // Equal x values would give a zero-width quad with zero-width bounds, so nothing is
        // queued.
        if (x0 == x1) {
            return;
        }
        // Sort the edges into right and left, each with its top above its bottom.
        final boolean swap = x0 > x1;
        // Example: x0=10, x1=4 sets swap, so the right edge gets x 10 with y0's values and the
        // left edge gets x 4. Min and max order each edge's ends, so an edge passed bottom-first
        // still works.
        final float xh = swap ? x0 : x1;
        final float yhTop = Math.min(swap ? y0Top : y1Top, swap ? y0Bottom : y1Bottom);
        final float yhBottom = Math.max(swap ? y0Top : y1Top, swap ? y0Bottom : y1Bottom);
        final float xt = swap ? x1 : x0;
        final float ytTop = Math.min(swap ? y1Top : y0Top, swap ? y1Bottom : y0Bottom);
        final float ytBottom = Math.max(swap ? y1Top : y0Top, swap ? y1Bottom : y0Bottom);
        // The pose is copied, so later changes to the extractor's pose stack don't move this quad.
        final Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        final int minY = Mth.floor(Math.min(yhTop, ytTop));
        final int maxY = Mth.ceil(Math.max(yhBottom, ytBottom));
        // Whole pixels around both edges: xt=4.5 and xh=10.2 give x 4 and width 11-4=7, and that
        // box is then mapped through the pose.
        final ScreenRectangle bounds = new ScreenRectangle(Mth.floor(xt), minY,
                Mth.ceil(xh) - Mth.floor(xt), maxY - minY)
                .transformMaxBounds(pose);
        ((GuiGraphicsExtractorAccessor) graphics).sgcraft$guiRenderState().addGuiElement(new HudQuad(pose,
                new float[]{xh, yhBottom, xh, yhTop, xt, ytTop, xt, ytBottom}, color, bounds));
    }

    @Override
    public void buildVertices(final VertexConsumer vertexConsumer) {
        // Emits four vertices in stored order: right bottom, right top, left top, left bottom.
        for (int i = 0; i < 8; i += 2) {
            vertexConsumer.addVertexWith2DPose(this.pose, this.corners[i], this.corners[i + 1]).setColor(this.color);
        }
    }

    @Override
    public RenderPipeline pipeline() {
        return RenderPipelines.GUI;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Override
    public @Nullable ScreenRectangle scissorArea() {
        // Null leaves the quad unclipped.
        return null;
    }
}
