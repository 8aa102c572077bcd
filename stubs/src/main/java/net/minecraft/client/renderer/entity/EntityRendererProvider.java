// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of one entity type, usually a renderer's constructor. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {

    EntityRenderer<T, ?> create(Context context);

    /** What a renderer is made with: its dispatcher and the model layers to bake its models from. */
    final class Context {

        private final EntityRenderDispatcher entityRenderDispatcher;
        private final EntityModelSet modelSet;

        public Context(final EntityRenderDispatcher entityRenderDispatcher, final EntityModelSet modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.modelSet = modelSet;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return this.entityRenderDispatcher;
        }

        public ModelPart bakeLayer(final ModelLayerLocation layer) {
            return this.modelSet.bakeLayer(layer);
        }
    }
}
