// Stand-in for Minecraft's net.minecraft.client.renderer.feature.FeatureRendererType: only the members the mod calls.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.feature.submit.SubmitNode;

/** The key that ties submitted nodes of type {@code S} to the feature renderer drawing them. */
public final class FeatureRendererType<S extends SubmitNode> {
    private final String name;

    private FeatureRendererType(final String name) {
        this.name = name;
    }

    public static <S extends SubmitNode> FeatureRendererType<S> create(final String name) {
        return new FeatureRendererType<>(name);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
