// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderers: only the members the stand-in uses.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer provider of each entity type; Fabric's {@code EntityRendererRegistry} adds to it. */
public final class EntityRenderers {

    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {
    }

    public static synchronized <T extends Entity> void register(final EntityType<? extends T> type, final EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** A renderer for every registered type, made with {@code context}. */
    public static synchronized Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers(final EntityRendererProvider.Context context) {
        final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
        // Provider exceptions pass through unwrapped; Minecraft rethrows them naming the type.
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }
}
