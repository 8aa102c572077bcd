// Stand-in for Minecraft's net.minecraft.client.renderer.state.gui.BlitRenderState: only the members the mod calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

/** A textured rectangle in the GUI: corners, texture coordinates and tint. */
public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2fc pose, int x0, int y0, int x1,
                              int y1, float u0, float u1, float v0, float v1, int color, @Nullable ScreenRectangle scissorArea,
                              @Nullable ScreenRectangle bounds) implements GuiElementRenderState {

    @Override
    public void buildVertices(final VertexConsumer vertexConsumer) {
        vertexConsumer.addVertexWith2DPose(this.pose, this.x0, this.y0).setUv(this.u0, this.v0).setColor(this.color);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x0, this.y1).setUv(this.u0, this.v1).setColor(this.color);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x1, this.y1).setUv(this.u1, this.v1).setColor(this.color);
        vertexConsumer.addVertexWith2DPose(this.pose, this.x1, this.y0).setUv(this.u1, this.v0).setColor(this.color);
    }
}
