// Stand-in for Minecraft's net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer: only the members the mod's mixins target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

/** Draws the player's hands and held items in first person; the stand-in draws none. */
public class FirstPersonHandsAndItemsRenderer {

    public void submitHandsWithItems(final float partialTick, final PoseStack poseStack, final SubmitNodeCollector collector) {
    }
}
