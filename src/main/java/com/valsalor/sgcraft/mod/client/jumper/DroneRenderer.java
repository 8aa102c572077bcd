package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.DroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * The jumper's drones as a glowing bead with a halo, trailed by a short
 * stream of fading copies laid out against its velocity.
 */
public final class DroneRenderer extends EntityRenderer<DroneEntity, DroneRenderer.State> {
    /**
     * Radius factors are halved before drawing, so these are diameters in blocks: a 0.35 heart and
     * a 1.1 halo.
     */
    private static final float HEART = 0.35f;
    private static final float HALO = 1.1f;
    private static final int TAIL = 5;
    // Spacing of the trail copies, as a fraction of the per-tick motion.
    private static final float TAIL_STEP = 0.35f;
    /**
     * Color stops from the center outward, ending fully transparent so each disc's edge blends
     * away.
     */
    private static final int[] HEART_COLORS = {0xFFFFFFF0, 0xF0FFE9A0, 0x80FFC040, 0x00FFA020};
    private static final int[] HALO_COLORS = {0x90FFD060, 0x60FFB030, 0x28E08010, 0x00C06000};

    public static final class State extends EntityRenderState {
        /** Velocity in blocks per tick; the trail's axis. */
        public Vec3 motion = Vec3.ZERO;
    }

    public DroneRenderer(final EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final DroneEntity entity, final State state, final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.motion = entity.getDeltaMovement();
    }

    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
                       final CameraRenderState camera) {
        // One trail step back along the motion; at rest the motion is zero and every copy stacks
        // on the head.
        final Vec3 back = state.motion.scale(-TAIL_STEP);
        // Tail first, so the head bead is drawn last.
        for (int index = TAIL; index >= 0; index--) {
            // The lambda needs an effectively final copy of the loop index.
            final int at = index;
            // Runs from 1 at the head down to 1/6 at the last copy; with TAIL 5, index 3 gives
            // 0.5.
            final float fade = 1.0f - at / (float) (TAIL + 1);
            poseStack.pushPose();
            // Each copy sits slightly above the entity's origin, facing the camera.
            poseStack.translate(back.x * index, 0.2d + back.y * index, back.z * index);
            poseStack.rotate(camera.orientation);
            collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
                // Only the head gets a halo; the heart shrinks and fades along the tail.
                if (at == 0) {
                    JumperRenderer.disc(pose, buffer, HALO / 2, HALO_COLORS, 1.0f);
                }
                // The heart keeps at least 60% of its size, while alpha falls with the square of
                // fade, e.g. 0.25 at fade 0.5.
                JumperRenderer.disc(pose, buffer, HEART / 2 * (0.6f + 0.4f * fade), HEART_COLORS, fade * fade);
            });
            poseStack.popPose();
        }
        // Runs after the beads so the base renderer still draws its own parts, such as a name tag.
        super.submit(state, poseStack, collector, camera);
    }
}
