// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet: only the members the mod and the stand-in use.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The definitions of all model layers, from which renderers bake their parts. */
public final class EntityModelSet {

    private final Map<ModelLayerLocation, LayerDefinition> roots;

    public EntityModelSet(final Map<ModelLayerLocation, LayerDefinition> roots) {
        this.roots = Map.copyOf(roots);
    }

    /** The set of every registered layer. */
    public static EntityModelSet vanilla() {
        return new EntityModelSet(LayerDefinitions.createRoots());
    }

    /** A fresh part tree for the layer, so each renderer animates its own copy. */
    public ModelPart bakeLayer(final ModelLayerLocation layer) {
        final LayerDefinition definition = this.roots.get(layer);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return definition.bakeRoot();
    }
}
