// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

/**
 * Draws one kind of entity in two steps: {@link #extractRenderState} copies what a frame needs from
 * the entity into a state {@code S}, and {@link #submit} draws from that state alone.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {

    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(final EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /** The packed light at the entity's eyes; a burning entity is fully lit by its fire. */
    public final int getPackedLightCoords(final T entity, final float partialTicks) {
        final BlockPos pos = BlockPos.containing(entity.getEyePosition(partialTicks));
        final Level level = entity.level();
        final int block = entity.isOnFire() ? 15 : level.getBrightness(LightLayer.BLOCK, pos);
        return LightCoordsUtil.pack(block, level.getBrightness(LightLayer.SKY, pos));
    }

    /** Whether any of the entity's culling box is in view. */
    public boolean shouldRender(final T entity, final Frustum culler, final double camX, final double camY, final double camZ, final float partialTicks) {
        // Only the frustum test; Minecraft first checks render distance and culling exemption, and
        // pads the box.
        return culler.isVisible(this.getBoundingBoxForCulling(entity, partialTicks));
    }

    protected AABB getBoundingBoxForCulling(final T entity, final float partialTicks) {
        return entity.getBoundingBox();
    }

    protected float getShadowRadius(final S state) {
        return this.shadowRadius;
    }

    public abstract S createRenderState();

    /** A new state filled from the entity for this frame. */
    public final S createRenderState(final T entity, final float partialTick) {
        final S state = this.createRenderState();
        this.extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Fills the shared fields: type, position between ticks, camera distance, light, name tag and shadow. */
    public void extractRenderState(final T entity, final S state, final float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        state.distanceToCameraSq = this.entityRenderDispatcher.distanceToSqr(entity);
        state.lightCoords = this.getPackedLightCoords(entity, partialTick);
        state.nameTag = entity.shouldShowName() ? entity.getDisplayName() : null;
        state.shadowRadius = this.getShadowRadius(state);
    }

    /** The base draws nothing of its own: the stand-in has no name tags or shadows to submit. */
    public void submit(final S state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
    }
}
