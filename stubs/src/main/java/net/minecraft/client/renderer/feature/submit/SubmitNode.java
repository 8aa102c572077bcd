// Stand-in for Minecraft's net.minecraft.client.renderer.feature.submit.SubmitNode: only the members the mod calls.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;

/** One queued draw, handled by the feature renderer of its type. */
public interface SubmitNode {

    FeatureRendererType<?> featureType();
}
