// Stand-in for Minecraft's net.minecraft.client.model.geom.LayerDefinitions: only the members the stand-in uses.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Every model layer the game knows. The stand-in has no built-in layers; Fabric's
 * {@code ModelLayerRegistry} adds the mods' layers through {@link #register}.
 */
public final class LayerDefinitions {

    /** The layers' definition makers, in registration order; they run each time the roots are built. */
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> PROVIDERS = new LinkedHashMap<>();

    private LayerDefinitions() {
    }

    /** Adds a layer (stand-in plumbing for Fabric's model layer registry). */
    public static synchronized void register(final ModelLayerLocation layer, final Supplier<LayerDefinition> definition) {
        PROVIDERS.put(layer, definition);
    }

    /** Builds the definition of every registered layer, as the game does at each resource reload. */
    public static synchronized Map<ModelLayerLocation, LayerDefinition> createRoots() {
        final Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        PROVIDERS.forEach((layer, definition) -> roots.put(layer, definition.get()));
        return roots;
    }
}
