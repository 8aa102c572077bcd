// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector (with Fabric's submitCustom): only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Where renderers queue what they draw in a frame, each kind of draw for its feature renderer. */
public interface SubmitNodeCollector {

    /** Geometry written by {@code renderer} with the pose at submission, drawn with {@code type}. */
    void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer);

    /** A node for its own feature renderer, drawn in {@code phase} (Fabric's addition). */
    void submitCustom(SubmitRenderPhases phase, SubmitNode node);

    /** A model drawn with its own render type for {@code texture}. */
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, Identifier texture, int lightCoords,
                         int overlayCoords, int outlineColor);

    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int lightCoords,
                         int overlayCoords, int tintColor, @Nullable TextureAtlasSprite sprite, int outlineColor);

    void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState block, int outlineColor);

    /** Writes geometry for a pose into a vertex consumer. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
