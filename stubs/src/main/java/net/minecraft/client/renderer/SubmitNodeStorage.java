// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The collector a frame's submits go into; the stand-in draws nothing, so it accepts and drops them. */
public class SubmitNodeStorage implements SubmitNodeCollector {

    /**
     * Unlike the game's storage, which keeps submits for the feature renderers to draw later,
     * these bodies keep nothing and never call back the custom geometry renderer.
     */
    @Override
    public void submitCustomGeometry(final PoseStack poseStack, final RenderType type, final CustomGeometryRenderer renderer) {
    }

    @Override
    public void submitCustom(final SubmitRenderPhases phase, final SubmitNode node) {
    }

    @Override
    public <S> void submitModel(final Model<? super S> model, final S state, final PoseStack poseStack, final Identifier texture,
                                final int lightCoords, final int overlayCoords, final int outlineColor) {
    }

    @Override
    public <S> void submitModel(final Model<? super S> model, final S state, final PoseStack poseStack, final RenderType type,
                                final int lightCoords, final int overlayCoords, final int tintColor,
                                final @Nullable TextureAtlasSprite sprite, final int outlineColor) {
    }

    @Override
    public void submitMovingBlock(final PoseStack poseStack, final MovingBlockRenderState block, final int outlineColor) {
    }
}
