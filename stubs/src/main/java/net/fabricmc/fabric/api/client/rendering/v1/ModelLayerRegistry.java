// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry: only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Registers model layers with the game's own list, from which renderers bake their parts. */
public final class ModelLayerRegistry {

    private ModelLayerRegistry() {
    }

    public static void registerModelLayer(final ModelLayerLocation layer, final Supplier<LayerDefinition> provider) {
        LayerDefinitions.register(layer, provider);
    }
}
