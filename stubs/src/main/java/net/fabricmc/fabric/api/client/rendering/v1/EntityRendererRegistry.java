// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry: only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Registers entity renderers with the game's own table, where the render dispatcher finds them. */
public final class EntityRendererRegistry {

    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(final EntityType<? extends E> type, final EntityRendererProvider<E> provider) {
        EntityRenderers.register(type, provider);
    }
}
