package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * Draws a MALP: its body with the wheels turned and the mast aimed by {@link MalpModel}, and the
 * glow layer while its lamp is lit and it has power.
 */
public final class MalpRenderer extends EntityRenderer<MalpEntity, MalpRenderState> {

    private static final Identifier TEXTURE = SGCraft.id("textures/entity/malp.png");

    private final MalpModel model;
    private final MalpModel glow;

    public MalpRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.model = new MalpModel(context.bakeLayer(MalpModel.LAYER));
        this.glow = new MalpModel(context.bakeLayer(MalpModel.GLOW_LAYER));
        // The shadow radius, in blocks.
        this.shadowRadius = 0.6f;
    }

    @Override
    public MalpRenderState createRenderState() {
        return new MalpRenderState();
    }

    @Override
    public void extractRenderState(final MalpEntity entity, final MalpRenderState state, final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yRot = entity.getYRot(partialTick);
        // The partial tick is taken off so the wobble counts down smoothly between ticks; at 0 or
        // below there is no wobble.
        state.hurtTime = entity.getHurtTime() - partialTick;
        state.hurtDir = entity.getHurtDir();
        // Clamped at 0, so a finished damage count never turns the wobble's sign.
        state.damageTime = Math.max(entity.getDamage() - partialTick, 0.0f);
        state.leftWheels = entity.wheels(true, partialTick);
        state.rightWheels = entity.wheels(false, partialTick);
        state.mastYaw = entity.mastYaw(partialTick);
        state.mastPitch = entity.mastPitch(partialTick);
        // The synced lamp and power flags, so an unpowered probe's lamp stays dark.
        state.lamp = entity.viewLamp();
    }

    @Override
    public void submit(final MalpRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector,
                       final CameraRenderState camera) {
        poseStack.pushPose();
        // Turns to the entity's yaw. The flip below turns the model's y-down, z-mirrored layout
        // upright.
        poseStack.rotateDegrees(Axis.YP, 180f - state.yRot);
        if (state.hurtTime > 0f) {
            // A sine whose size shrinks with hurtTime gives a shake that dies away, tilted toward
            // hurtDir.
            poseStack.rotateDegrees(Axis.XP, Mth.sin(state.hurtTime)
                * state.hurtTime * state.damageTime / 10f * state.hurtDir);
        }
        // After the rotations, so they act in the world's orientation, not the flipped one.
        poseStack.scale(-1f, -1f, 1f);
        collector.submitModel(this.model, state, poseStack, TEXTURE, state.lightCoords,
            OverlayTexture.NO_OVERLAY, state.outlineColor);
        if (state.lamp) {
            // Packed full-bright light, so the lamp ignores world light.
            collector.submitModel(this.glow, state, poseStack, RenderTypes.eyes(TEXTURE), 15728880,
                OverlayTexture.NO_OVERLAY, ARGB.white(1f), null, state.outlineColor);
        }
        poseStack.popPose();
        // Runs after the model so the base renderer still draws its own parts, such as a name tag.
        super.submit(state, poseStack, collector, camera);
    }
}
