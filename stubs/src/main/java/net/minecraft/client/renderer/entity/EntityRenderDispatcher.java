// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/** Finds the renderer of each entity and hands it its render state to draw. */
public class EntityRenderDispatcher {

    /**
     * One renderer per registered type, made on first use so that every client entrypoint has
     * registered its renderers and model layers by then.
     */
    private @Nullable Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(final T entity) {
        return (EntityRenderer<? super T, ?>) this.renderers().get(entity.getType());
    }

    public <E extends Entity> boolean shouldRender(final E entity, final Frustum culler, final double camX, final double camY, final double camZ, final float partialTicks) {
        return this.getRenderer(entity).shouldRender(entity, culler, camX, camY, camZ, partialTicks);
    }

    /** Draws a state with its renderer, moved to {@code x, y, z} from the camera. */
    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> void submit(final S state, final CameraRenderState camera, final double x, final double y, final double z, final PoseStack poseStack, final SubmitNodeCollector collector) {
        final EntityRenderer<?, ? super S> renderer = (EntityRenderer<?, ? super S>) this.renderers().get(state.entityType);
        poseStack.pushPose();
        // Moves by x, y, z only; Minecraft also adds the renderer's render offset.
        poseStack.translate(x, y, z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }

    /** Squared distance from the main camera to the entity. */
    public double distanceToSqr(final Entity entity) {
        return Minecraft.getInstance().gameRenderer.mainCamera().position().distanceToSqr(entity.position());
    }

    /**
     * Made once on first use and never rebuilt; Minecraft remakes them on each resource reload.
     */
    private synchronized Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        if (this.renderers == null) {
            this.renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(this, EntityModelSet.vanilla()));
        }
        return this.renderers;
    }
}
