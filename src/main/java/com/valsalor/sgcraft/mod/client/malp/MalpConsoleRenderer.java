package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.MalpConsoleBlockEntity;
import com.valsalor.sgcraft.mod.client.view.RemoteViewDisplays;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws a MALP console's monitor: while running, the remote feed (or static, or black) under the
 * monitor overlay and the screen's own marks; while off, a black screen.
 *
 * <p>
 * Only drawn for a camera close enough, in front of the screen, with the screen in view.
 */
public final class MalpConsoleRenderer implements
BlockEntityRenderer<MalpConsoleBlockEntity, MalpConsoleRenderer.State> {
    private static final Identifier OVERLAY = SGCraft.id("textures/misc/malp_monitor.png");
    private static final Identifier STATIC = SGCraft.id("textures/gui/malp_static.png");

    // Where the screen sits on the monitor, in block units.
    private static final float LEFT = 31F / 16F;
    /**
     * Right is less than left, so the screen's x runs the other way from the block's x after the
     * turn in submit.
     */
    private static final float RIGHT = -15F / 16F;
    private static final float BOTTOM = 13.5F / 16F;
    private static final float TOP = 30.5F / 16F;
    /**
     * The screen lies in the plane half a block into the block, before the offsets pull it
     * forward.
     */
    private static final float FACE = 0.5F;
    /**
     * The height of the screen's middle, used to test which side the camera is on.
     */
    private static final float CENTER_Y = 1.375F;

    // Pulled off the face, each layer in front of the one below it, so they don't z-fight.
    private static final float FEED_OFFSET = 0.002F;
    private static final float OVERLAY_OFFSET = 0.003F;
    private static final float SCREEN_OFFSET = 0.004F;

    // Beyond this distance the screen isn't drawn.
    private static final double VIEW_DISTANCE = 48D;

    // The static: a part of the noise texture at a random offset.
    private static final float STATIC_SPAN_U = 192F / 256F;
    /**
     * U and V spans differ, so the static's aspect matches the feed area.
     */
    private static final float STATIC_SPAN_V = 0.42F;

    /** The feed's tint. */
    private static final int TINT = 0xFFDCFFE6;

    /** The static's tint, dimmer than the feed's. */
    private static final int STATIC_TINT = 0xFFB0D8C8;

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * One generator per renderer, shared by every console it draws.
     */
    private final RandomSource noise = RandomSource.create();

    public MalpConsoleRenderer(final BlockEntityRendererProvider.Context context) {
    }

    public static final class State extends BlockEntityRenderState {
        public Direction facing = Direction.NORTH;
        /** A camera close enough, in front of the screen, with the screen in view. */
        public boolean drawn;
        /** The console is running. A halted console's screen reads as off. */
        public boolean on;
        /** The remote view's picture, or null when there is none. */
        public @Nullable Identifier picture;
        /** The screen's own marks, or null when the console is off or not drawn. */
        public @Nullable Identifier screen;
        /** Without a picture, the feed shows black instead of static. */
        public boolean feedDark;
        /** Where the noise art starts drawing, re-rolled every frame. */
        public float staticU;
        public float staticV;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final MalpConsoleBlockEntity console, final State state, final float partialTicks,
            final Vec3 cameraPosition, final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(console, state, partialTicks, cameraPosition, breakProgress);
        final BlockPos pos = console.getBlockPos();
        state.facing = console.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        state.on = console.running();
        // Distance comes first, so the frustum check runs only for consoles close enough.
        state.drawn = Vec3.atCenterOf(pos).closerThan(cameraPosition, VIEW_DISTANCE) && seen(pos, state.facing,
                cameraPosition);
        state.picture = state.drawn && state.on ? RemoteViewDisplays.picture(pos, cameraPosition) : null;
        state.screen = state.drawn && state.on ? MalpMonitorDisplays.texture(pos, state.picture != null) : null;
        // Read even when not drawn or off; submit uses it only while running.
        state.feedDark = MalpMonitorDisplays.feedDark(pos);
        // Keeps the span inside the texture: u runs at most to 1 - span + span = 1.
        state.staticU = noise.nextFloat() * (1F - STATIC_SPAN_U);
        state.staticV = noise.nextFloat() * (1F - STATIC_SPAN_V);
    }

    /** Whether the screen faces the camera and is inside the view frustum. */
    private static boolean seen(final BlockPos pos, final Direction facing, final Vec3 cameraPosition) {
        final Vec3 center = new Vec3(pos.getX() + 0.5D, pos.getY() + CENTER_Y, pos.getZ() + 0.5D);
        final Vec3 toCamera = cameraPosition.subtract(center);
        // The camera's offset along the facing direction must be positive, so a camera behind or
        // level with the screen plane skips it.
        if (toCamera.x * facing.getStepX() + toCamera.z * facing.getStepZ() <= 0D) {
            return false;
        }
        return Minecraft.getInstance().gameRenderer.mainCamera().getCullFrustum().isVisible(screen(pos));
    }

    /** The block, grown by one block to each side and one block up. */
    private static AABB screen(final BlockPos pos) {
        // Covers the monitor beyond its own block: three blocks wide each way and two tall.
        return new AABB(pos).inflate(1D, 0D, 1D).expandTowards(0D, 1D, 0D);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The screen overhangs its block, so it still draws when the block itself is out of view.
        return true;
    }

    public AABB getRenderBoundingBox(final MalpConsoleBlockEntity console) {
        return screen(console.getBlockPos());
    }

    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
            final CameraRenderState camera) {
        if (!state.drawn) {
            return;
        }

        poseStack.pushPose();
        // Turns about the block centre, so the screen stays in its block for every facing.
        poseStack.translate(0.5D, 0D, 0.5D);
        poseStack.rotateDegrees(Axis.YP, 180F - state.facing.toYRot());
        poseStack.translate(-0.5D, 0D, -0.5D);

        final Identifier screen = state.screen;
        if (!state.on || screen == null) {
            // Off: the whole screen is black.
            collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(STATIC), (pose, buffer) -> quad(
                    pose, buffer, 0, 0, MalpMonitorDisplays.WIDTH, MalpMonitorDisplays.HEIGHT, SCREEN_OFFSET, BLACK,
                    0F, 0F, 0F, 0F));
            poseStack.popPose();
            return;
        }

        // The feed under the overlay.
        final Identifier picture = state.picture;
        if (picture != null) {
            collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(picture),
                    (pose, buffer) -> feed(pose, buffer, FEED_OFFSET, TINT, 0F, 1F, 1F, 0F));
        } else if (state.feedDark) {
            // A dark feed shows black, not static.
            collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(STATIC),
                    (pose, buffer) -> feed(pose, buffer, FEED_OFFSET, BLACK, 0F, 0F, 0F, 0F));
        } else {
            final float u = state.staticU;
            final float v = state.staticV;
            collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(STATIC),
                    (pose, buffer) -> feed(pose, buffer, FEED_OFFSET, STATIC_TINT, u, u + STATIC_SPAN_U, v,
                            v + STATIC_SPAN_V));
        }

        // The monitor overlay over the feed.
        collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(OVERLAY),
                (pose, buffer) -> feed(pose, buffer, OVERLAY_OFFSET, WHITE, 0F, 1F, 0F, 1F));

        // The screen's own marks on top.
        collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(screen),
                (pose, buffer) -> quad(pose, buffer, 0, 0, MalpMonitorDisplays.WIDTH, MalpMonitorDisplays.HEIGHT,
                        SCREEN_OFFSET, WHITE, 0F, 1F, 0F, 1F));

        poseStack.popPose();
    }

    /** The feed's area of the screen, in screen pixels. */
    private static void feed(final PoseStack.Pose pose, final VertexConsumer buffer, final float offset,
            final int tint, final float leftU, final float rightU, final float topV, final float bottomV) {
        // Pixels 164..456 by 3..167 of the 460 by 170 screen; the rest is left for the overlay.
        quad(pose, buffer, MalpMonitorDisplays.FEED_LEFT, MalpMonitorDisplays.FEED_TOP, MalpMonitorDisplays.FEED_RIGHT,
                MalpMonitorDisplays.FEED_BOTTOM, offset, tint, leftU, rightU, topV, bottomV);
    }

    /** A full-bright quad between two pixels of the 460 by 170 pixel screen. */
    private static void quad(final PoseStack.Pose pose, final VertexConsumer buffer, final int x1, final int y1,
            final int x2, final int y2, final float offset, final int tint, final float u1, final float u2,
            final float v1, final float v2) {
        // Full light in both block and sky channels, so the screen glows regardless of world
        // light.
        final int light = 15728880;
        // A bigger offset is nearer the viewer; the marks at 0.004 cover the overlay at 0.003.
        final float z = FACE - offset;
        final float left = x(x1);
        final float right = x(x2);
        final float top = y(y1);
        final float bottom = y(y2);
        buffer.addVertex(pose, left, top, z).setColor(tint).setUv(u1, v1).setLight(light);
        buffer.addVertex(pose, left, bottom, z).setColor(tint).setUv(u1, v2).setLight(light);
        buffer.addVertex(pose, right, bottom, z).setColor(tint).setUv(u2, v2).setLight(light);
        buffer.addVertex(pose, right, top, z).setColor(tint).setUv(u2, v1).setLight(light);
    }

    private static float x(final int pixel) {
        // Pixel 0 lands at LEFT and 460 at RIGHT; pixel 230 gives 0.5 block.
        return LEFT + (RIGHT - LEFT) * pixel / MalpMonitorDisplays.WIDTH;
    }

    private static float y(final int pixel) {
        // Pixel 0 is the top at 30.5/16 and 170 the bottom at 13.5/16.
        return TOP + (BOTTOM - TOP) * pixel / MalpMonitorDisplays.HEIGHT;
    }
}
