// Stand-in for Minecraft's net.minecraft.client.renderer.special.NoDataSpecialModelRenderer: only the members the mod uses.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.jspecify.annotations.Nullable;

/** A special item model that takes nothing from the item stack. */
public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {

    @Override
    default void submit(final @Nullable Void argument, final PoseStack poseStack, final SubmitNodeCollector collector, final int lightCoords, final int overlayCoords, final boolean hasFoil, final int outlineColor) {
        this.submit(poseStack, collector, lightCoords, overlayCoords, hasFoil, outlineColor);
    }

    void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor);

    /** The unbaked form of a renderer that takes nothing from the stack. */
    interface Unbaked extends SpecialModelRenderer.Unbaked {
    }
}
