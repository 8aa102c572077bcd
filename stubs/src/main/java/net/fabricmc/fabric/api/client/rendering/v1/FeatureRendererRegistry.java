// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry: only the members the mod and the stand-in use.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;

import org.jspecify.annotations.Nullable;

/**
 * Registers the renderers of custom submit node types. The factories are kept, not run, so
 * nothing is made until the game (or a test) asks for a renderer.
 */
public final class FeatureRendererRegistry {
    private static final Map<FeatureRendererType<?>, Supplier<? extends FeatureRenderer<?>>> FACTORIES = new LinkedHashMap<>();

    private FeatureRendererRegistry() {
    }

    public static synchronized <S extends SubmitNode> void register(final FeatureRendererType<S> type,
                                                                    final Supplier<? extends FeatureRenderer<S>> factory) {
        FACTORIES.put(type, factory);
    }

    /** The factory registered for {@code type}, or null (stand-in plumbing for lookups). */
    @SuppressWarnings("unchecked")
    public static synchronized <S extends SubmitNode> @Nullable Supplier<? extends FeatureRenderer<S>> get(final FeatureRendererType<S> type) {
        return (Supplier<? extends FeatureRenderer<S>>) FACTORIES.get(type);
    }
}
