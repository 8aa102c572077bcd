// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: only the members the mod calls.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

/** Draws submitted models. */
public final class ModelFeatureRenderer {

    private ModelFeatureRenderer() {
    }

    /** The block-breaking overlay drawn over a model: the crack stage and the camera pose it is projected from. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
