/*
 * Renders the dialing computer's screen as one textured quad in front of the block.
 * extractRenderState copies facing, nearness and running state from the block entity each frame,
 * fetching the display texture only when near and running; submit reads nothing but that State. A
 * picture is drawn at full colour, a near idle computer shows the static image tinted black, and a
 * far one or one without a picture draws nothing. The pose turns about the block's vertical centre
 * line so the quad follows the facing.
 */
package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.client.ViewCulling;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the {@link DialingComputerBlockEntity}'s screen: a full-bright quad showing the
 * computer's display texture ({@link ComputerDisplays}) while it is running, or a dark
 * {@code malp_static} still when it is near and not running.
 */
public final class DialingComputerRenderer implements BlockEntityRenderer<DialingComputerBlockEntity, DialingComputerRenderer.State> {
    // Screen quad corners in block units.
    private static final float LEFT = 1.9375F;
    /**
     * Before rotation the quad spans x -0.9375 to 1.9375 (2.875 blocks) and y 0.84375 to 1.90625,
     * at z 0.498, just short of the block's middle.
     */
    private static final float RIGHT = -0.9375F;
    private static final float BOTTOM = 0.84375F;
    private static final float TOP = 1.90625F;
    private static final float FACE = 0.498F;

    /**
     * Blocks from camera to block centre within which anything is drawn.
     */
    private static final double VIEW_DISTANCE = 48;
    private static final Identifier DARK = SGCraft.id("textures/gui/malp_static.png");
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public DialingComputerRenderer(final BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final DialingComputerBlockEntity computer, final State state, final float partialTicks, final Vec3 cameraPosition,
                                   final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(computer, state, partialTicks, cameraPosition, breakProgress);
        state.facing = computer.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        state.near = Vec3.atCenterOf(computer.getBlockPos()).closerThan(cameraPosition, VIEW_DISTANCE);
        state.running = computer.running();
        // Far or idle computers never ask ComputerDisplays for a texture.
        state.picture = state.near && state.running
            ? ComputerDisplays.texture(computer, partialTicks)
            : null;
    }

    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
        final Identifier picture = state.picture;
        // Combined, the dark still is drawn only when near and idle; a running computer with no
        // picture is skipped, not shown as static.
        if (picture == null && (!state.near || state.running)) {
            // Too far away, or running without a picture yet: nothing to draw.
            return;
        }

        // Turn the screen to the block's facing around the block's centre.
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.0D, 0.5D);
        // The angle is 180 minus the facing's yaw, so NORTH (180) needs no turn and SOUTH (0) a
        // half turn; translating first puts the pivot at the block's centre column.
        poseStack.rotateDegrees(Axis.YP, 180.0F - state.facing.toYRot());
        poseStack.translate(-0.5D, 0.0D, -0.5D);
        if (picture != null) {
            collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(picture), (pose, buffer) -> quad(pose, buffer, WHITE));
        } else {
            // Black vertex colour darkens the static image instead of showing it as-is.
            collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(DARK), (pose, buffer) -> quad(pose, buffer, BLACK));
        }
        poseStack.popPose();
    }

    private static void quad(final PoseStack.Pose pose, final VertexConsumer buffer, final int color) {
        // Full brightness.
        final int light = 0xF000F0;
        // Corners run top-left, bottom-left, bottom-right, top-right, mapping the whole texture
        // once with v growing downward.
        buffer.addVertex(pose, LEFT, TOP, FACE).setColor(color).setUv(0.0F, 0.0F).setLight(light);
        buffer.addVertex(pose, LEFT, BOTTOM, FACE).setColor(color).setUv(0.0F, 1.0F).setLight(light);
        buffer.addVertex(pose, RIGHT, BOTTOM, FACE).setColor(color).setUv(1.0F, 1.0F).setLight(light);
        buffer.addVertex(pose, RIGHT, TOP, FACE).setColor(color).setUv(1.0F, 0.0F).setLight(light);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRender(final DialingComputerBlockEntity blockEntity, final Vec3 cameraPosition) {
        // Both the base check and ViewCulling.visible on the enlarged box must pass.
        return BlockEntityRenderer.super.shouldRender(blockEntity, cameraPosition) && ViewCulling.visible(this.getRenderBoundingBox(blockEntity));
    }

    /**
     * Covers -1 to 2 in x and z and 0 to 2 in y, holding the quad's corners at -0.9375 to 1.9375
     * sideways and up to 1.90625 for any facing.
     */
    public AABB getRenderBoundingBox(final DialingComputerBlockEntity computer) {
        // The screen reaches one block to the sides and one block up.
        return new AABB(computer.getBlockPos()).inflate(1.0D, 0.0D, 1.0D).expandTowards(0.0D, 1.0D, 0.0D);
    }

    public static final class State extends BlockEntityRenderState {
        /**
         * NORTH until the first extract overwrites it.
         */
        Direction facing = Direction.NORTH;
        boolean near;
        /** Whether the computer is running. */
        boolean running;
        /**
         * Null when far, idle, or when ComputerDisplays gave none; submit combines this with near
         * and running to choose what to draw.
         */
        @Nullable Identifier picture;
    }
}
