// Stand-in for Minecraft's net.minecraft.client.renderer.entity.NoopRenderer: only the members the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/** The renderer of an entity that is never drawn. */
public class NoopRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {

    public NoopRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
