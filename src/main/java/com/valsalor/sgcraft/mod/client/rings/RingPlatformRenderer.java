/*
 * Draws a ring transporter platform from a per-frame snapshot. extractRenderState copies the
 * platform's ceiling flag, elapsed transport ticks, floor offset and floor light into State, and
 * submit turns that snapshot into ring and light geometry. The ring meshes are built once into
 * FACES and WALLS and reused for every ring, each ring placed by a vertical pose translation.
 * Outside the transport window ticks is -1 and one resting ring is drawn. Inside it, each ring's
 * height is blended between rest and its stack slot by smoothed launch and return fractions, and
 * the light column and edge bands are added from tick-driven strengths.
 */
package com.valsalor.sgcraft.mod.client.rings;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.ViewCulling;
import com.valsalor.sgcraft.mod.client.gate.GateGeometry;
import com.valsalor.sgcraft.mod.rings.RingPlatformBlockEntity;
import com.valsalor.sgcraft.mod.rings.Rings;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * <p>Renders the ring platform. At rest a single ring sits on the platform.
 * During a transport the five rings launch {@code 12} ticks apart and each
 * travels for {@code 16} ticks to its place in the stack above the floor.
 * From tick {@code 109} they return in reverse order, {@code 5} ticks apart,
 * each over {@code 12} ticks. The light column starts at tick {@code 69},
 * is fully on from {@code 71} to {@code 97}, and its edge glow fades out by
 * tick {@code 117}.</p>
 */
public final class RingPlatformRenderer implements
        BlockEntityRenderer<RingPlatformBlockEntity, RingPlatformRenderer.State> {

    /**
     * Textures for the flat top and bottom faces and for the curved walls; each segment of the
     * ring maps the full 0 to 1 UV range.
     */
    private static final Identifier TOP = SGCraft.id("textures/block/ring_top.png");
    private static final Identifier SIDE = SGCraft.id("textures/block/ring_side.png");
    private static final int RINGS = 5;
    private static final int SEGMENTS = 36;
    /**
     * Ring radii and thickness in blocks, measured from the block centre; SPACING is the vertical
     * pitch between stacked slots.
     */
    private static final double OUTER = 2.45;
    private static final double INNER = 2.05;
    private static final double HEIGHT = 0.35;
    private static final double SPACING = 0.5;
    private static final double REST_LIP = 0.05;
    /**
     * Timing in ticks since the platform's start time; with five rings the sequence ends at
     * RETURN_START + 4 * RETURN_GAP + RETURN_TRAVEL = 141, after which extractRenderState treats
     * the platform as idle.
     */
    private static final int LAUNCH_GAP = 12;
    private static final int TRAVEL = 16;
    private static final int RETURN_START = 109;
    private static final int RETURN_GAP = 5;
    private static final int RETURN_TRAVEL = 12;
    private static final int LIGHT_START = 69;
    private static final int LIGHT_ON = 71;
    private static final int AFTERGLOW_END = 117;
    /**
     * Number of ticks the light column takes to grow from the floor to the top of the stack.
     */
    private static final double RISE = 4.0;

    /**
     * Both meshes are computed once when the class loads; every ring uses the same vertices and is
     * moved only by the pose stack.
     */
    private static final float[] FACES = faces();
    private static final float[] WALLS = walls();

    public RingPlatformRenderer(final BlockEntityRendererProvider.Context context) {

    }

    /**
     * Per-frame snapshot passed from extractRenderState to submit, so submit never reads the block
     * entity.
     */
    public static final class State extends BlockEntityRenderState {

        public boolean ceiling;

        /**
         * Elapsed transport ticks including the partial tick, or -1 outside the animated window;
         * submit branches on its sign.
         */
        public double ticks = -1.0;

        /**
         * Height of the stack's floor relative to the platform block's Y.
         */
        public double floor;

        /**
         * Packed block and sky light sampled at the floor, used for the rings instead of the
         * platform block's own light.
         */
        public int floorLight;

    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final RingPlatformBlockEntity platform, final State state, final float partialTicks, final Vec3 cameraPosition,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {

        BlockEntityRenderer.super.extractRenderState(platform, state, partialTicks, cameraPosition, breakProgress);

        final Level level = platform.getLevel();
        final BlockPos pos = platform.getBlockPos();
        state.ceiling = platform.ceiling();
        // Ticks since the transport began; a start time far in the past gives a large value and
        // one in the future a negative value, and both are turned into -1 below.
        final double ticks = level == null ? -1.0 : level.getGameTime() - platform.startTime() + partialTicks;
        state.ticks = ticks >= 0.0 && ticks <= RETURN_START + (RINGS - 1) * RETURN_GAP + RETURN_TRAVEL ? ticks : -1.0;
        // While animating the floor comes from runFloor, otherwise from findFloor; either way it
        // is made relative to the platform's Y.
        state.floor = (state.ticks >= 0.0 ? platform.runFloor() : platform.findFloor()) - pos.getY();
        // Light is sampled where the rings stand: at the floor offset for a ceiling platform, or
        // the block above for a floor platform.
        final BlockPos lit = BlockPos.containing(pos.getX(), pos.getY() + (state.ceiling ? state.floor : 1.0), pos.getZ());
        // Without a level the light falls back to the platform's own light, set by the base
        // extraction above.
        state.floorLight = level == null ? state.lightCoords : LightCoordsUtil.getLightCoords(level, lit);
    }

    /**
     * The ring and light geometry reaches well beyond the block, so the platform is not dropped
     * just because its own block is off screen; shouldRender culls against the larger box instead.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRender(final RingPlatformBlockEntity blockEntity, final Vec3 cameraPosition) {
        return BlockEntityRenderer.super.shouldRender(blockEntity, cameraPosition)
                && ViewCulling.visible(getRenderBoundingBox(blockEntity));
    }

    /**
     * The box covers the full ring radius around the block centre (-3 to +4 contains 2.45 either
     * side of +0.5) and, vertically, 0 to 4 blocks above a floor platform or 13 below to 1 above a
     * ceiling platform.
     */
    public AABB getRenderBoundingBox(final RingPlatformBlockEntity platform) {
        final BlockPos pos = platform.getBlockPos();
        final boolean ceiling = platform.ceiling();
        return new AABB(pos.getX() - 3, pos.getY() - (ceiling ? 13 : 0), pos.getZ() - 3,
                pos.getX() + 4, pos.getY() + (ceiling ? 1 : 4), pos.getZ() + 4);
    }

    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
        poseStack.pushPose();
        // Moves the origin to the block centre horizontally, so the ring geometry, built around
        // the Y axis, is centred on the platform.
        poseStack.translate(0.5, 0.0, 0.5);
        // Resting height: just below the block for a ceiling platform, 0.7 above the block's base
        // for a floor platform.
        final double rest = state.ceiling ? -REST_LIP : 0.7000000000000001;
        final double t = state.ticks;
        if (t < 0.0) {
            submitRing(poseStack, collector, rest, state.floorLight);
        } else {
            final double column = columnStrength(t);
            // Rings brighten toward full light as the column comes on, using the column's own
            // strength.
            final int light = brighten(state.floorLight, column);
            for (int k = 0; k < RINGS; k++) {
                // Slot height: for a floor platform ring 0 takes the top slot (floor + 2.0) and
                // ring 4 the bottom one; for a ceiling platform the order is reversed.
                final double stacked = state.floor + (state.ceiling ? k : (RINGS - 1) - k) * SPACING;
                // Launch progress: ring k starts at tick 12k and arrives 16 ticks later, e.g. ring
                // 1 at t = 20 gives ease(8 / 16) = 0.5, halfway there.
                final double go = ease((t - k * LAUNCH_GAP) / TRAVEL);
                // Return progress runs in reverse order: ring 4 starts back at tick 109 and ring 0
                // at 129, each taking 12 ticks.
                final double back = ease((t - RETURN_START - (RINGS - 1 - k) * RETURN_GAP) / RETURN_TRAVEL);
                // Before launch go is 0 and after return back is 1, so in both cases the ring sits
                // at rest and rings that have not launched overlap the resting one.
                submitRing(poseStack, collector, rest + (stacked - rest) * go * (1.0 - back), light);
            }
            // Light geometry is only submitted from 69 to 117; submitLight decides which of its
            // parts are visible.
            if (t >= LIGHT_START && t <= AFTERGLOW_END) {
                submitLight(poseStack, collector, t, state.floor);
            }
        }
        poseStack.popPose();
    }

    /**
     * Draws one ring at height y by translating the pose, then submitting the faces and the walls
     * as separate textured geometry with the same light and an opaque white tint.
     */
    private static void submitRing(final PoseStack poseStack, final SubmitNodeCollector collector, final double y, final int light) {
        poseStack.pushPose();
        poseStack.translate(0.0, y, 0.0);
        final int white = ARGB.white(1.0F);
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TOP),
                (pose, buffer) -> GateGeometry.emit(pose, buffer, FACES, white, light));
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(SIDE),
                (pose, buffer) -> GateGeometry.emit(pose, buffer, WALLS, white, light));
        poseStack.popPose();
    }

    /**
     * Moves both block and sky light toward 15 by share, e.g. block 5 at share 0.5 becomes round(5
     * + 10 * 0.5) = 10 while sky 15 stays 15; a share of zero or less returns the light unchanged.
     */
    private static int brighten(final int light, final double share) {
        if (share <= 0.0) {
            return light;
        }
        final int block = LightCoordsUtil.block(light);
        final int sky = LightCoordsUtil.sky(light);
        return LightCoordsUtil.pack((int) Math.round(block + (15 - block) * share), (int) Math.round(sky + (15 - sky) * share));
    }

    /**
     * Clamped smoothstep: any input maps to 0 to 1 with zero slope at both ends, so ease(0.5) =
     * 0.5 and inputs below 0 or above 1 give 0 or 1.
     */
    private static double ease(final double fraction) {
        final double x = Math.max(0.0, Math.min(1.0, fraction));
        return x * x * (3.0 - 2.0 * x);
    }

    /**
     * Strength of the inner column and of the ring brightening: ramps up over 2 ticks from
     * LIGHT_START, holds at 1 until Rings.LIGHT_FADE_TICK, then eases down over RETURN_TRAVEL
     * ticks; it is 0 before LIGHT_START and after RETURN_START.
     */
    private static double columnStrength(final double t) {
        if (t < LIGHT_START || t > RETURN_START) {
            return 0.0;
        }
        if (t < LIGHT_ON) {
            return ease((t - LIGHT_START) / 2.0);
        }
        return t <= Rings.LIGHT_FADE_TICK ? 1.0 : 1.0 - ease((t - Rings.LIGHT_FADE_TICK) / RETURN_TRAVEL);
    }

    private static void submitLight(final PoseStack poseStack, final SubmitNodeCollector collector, final double t, final double floor) {
        final double column = columnStrength(t);
        // The edge glow uses the same 2-tick ramp but stays full until RETURN_START, then fades
        // over 8 ticks and reaches 0 at AFTERGLOW_END (109 + 8 = 117).
        final double edge = t < LIGHT_ON ? ease((t - LIGHT_START) / 2.0)
                : t <= RETURN_START ? 1.0 : 1.0 - ease((t - RETURN_START) / 8.0);
        // Top of the stack: the highest slot (floor + 2.0) plus one ring's height, so 2.35 above
        // the floor.
        final double top = floor + (RINGS - 1) * SPACING + HEIGHT;
        // Both parts go into one lightning-type submission that uses the strengths computed above.
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
            if (edge > 0.0) {
                final float alpha = (float) (0.55 * edge);
                // Edge bands sit at 2.02, just inside the rings' inner radius of 2.05, with one
                // pale blue band per slot spanning floor to floor + 2.5, transparent at top and
                // bottom and brightest at mid-height.
                final double radius = 2.02;
                for (int k = 0; k < RINGS; k++) {
                    final double y0 = floor + k * SPACING;
                    final double y1 = y0 + SPACING;
                    for (int i = 0; i < SEGMENTS; i++) {
                        band(pose, buffer, i, radius, y0, y1, 0.85F, 0.93F, 1.0F, 0.0F, alpha);
                    }
                }
            }
            if (column > 0.0) {
                // The column grows from the floor up to top over RISE ticks from LIGHT_START.
                final double rise = ease((t - LIGHT_START) / RISE);
                final double y1 = floor + (top - floor) * rise;
                for (int layer = 0; layer < 4; layer++) {
                    // Four nested cylinders with radii of 0.2 to 1.0 times 1.97: about 0.39, 0.92,
                    // 1.44 and 1.97.
                    final double radius = 1.9699999999999998 * (0.2 + 0.8 * layer / 3.0);
                    for (int i = 0; i < SEGMENTS; i++) {
                        // line gives each segment and layer a fixed brightness while shimmer
                        // varies with t, so alpha ranges from 0.45 * 0.7 to 1.0 times the column
                        // strength.
                        final double line = 0.5 + 0.5 * Math.sin(i * 2.7 + layer * 1.9);
                        final double shimmer = 0.85 + 0.15 * Math.sin(t * 1.1 + i * 0.9 + layer);
                        final float alpha = (float) (column * (0.45 + 0.55 * line) * shimmer);
                        // Equal end and middle alpha keep the column evenly bright over its
                        // height, unlike the fading edge bands.
                        band(pose, buffer, i, radius, floor, y1, 1.0F, 1.0F, 1.0F, alpha, alpha);
                    }
                }
            }
        });
    }

    /**
     * Emits one vertical segment of a cylinder as two stacked quads split at mid-height, so alpha
     * goes from endAlpha at the bottom and top to midAlpha in the middle.
     */
    private static void band(final PoseStack.Pose pose, final VertexConsumer buffer, final int segment, final double radius,
            final double y0, final double y1, final float r, final float g, final float b,
            final float endAlpha, final float midAlpha) {

        final double a0 = 2.0 * Math.PI * segment / SEGMENTS;
        final double a1 = 2.0 * Math.PI * (segment + 1) / SEGMENTS;
        final float x0 = (float) (radius * Math.cos(a0));
        final float z0 = (float) (radius * Math.sin(a0));
        final float x1 = (float) (radius * Math.cos(a1));
        final float z1 = (float) (radius * Math.sin(a1));
        final float lo = (float) y0;
        final float mid = (float) ((y0 + y1) / 2.0);
        final float hi = (float) y1;
        buffer.addVertex(pose, x0, lo, z0).setColor(r, g, b, endAlpha);
        buffer.addVertex(pose, x1, lo, z1).setColor(r, g, b, endAlpha);
        buffer.addVertex(pose, x1, mid, z1).setColor(r, g, b, midAlpha);
        buffer.addVertex(pose, x0, mid, z0).setColor(r, g, b, midAlpha);
        // The mid-height edge is repeated to start the upper quad, because each quad needs its own
        // four vertices.
        buffer.addVertex(pose, x0, mid, z0).setColor(r, g, b, midAlpha);
        buffer.addVertex(pose, x1, mid, z1).setColor(r, g, b, midAlpha);
        buffer.addVertex(pose, x1, hi, z1).setColor(r, g, b, endAlpha);
        buffer.addVertex(pose, x0, hi, z0).setColor(r, g, b, endAlpha);
    }

    /**
     * Builds the flat annulus: for each segment a top quad at y = HEIGHT with an upward normal and
     * a bottom quad at y = 0 with a downward normal, with corners listed in opposite order so each
     * one faces outward.
     */
    private static float[] faces() {
        final GateGeometry.Builder builder = new GateGeometry.Builder();
        final double y = HEIGHT;
        for (int i = 0; i < SEGMENTS; i++) {
            final double[] a = corners(i);
            quad(builder, 0.0, 1.0, 0.0, INNER * a[0], y, INNER * a[1], 0.0, 0.0, INNER * a[2], y, INNER * a[3], 1.0, 0.0, OUTER * a[2], y, OUTER * a[3], 1.0, 1.0, OUTER * a[0], y, OUTER * a[1], 0.0, 1.0);
            quad(builder, 0.0, -1.0, 0.0, OUTER * a[0], 0.0, OUTER * a[1], 0.0, 1.0, OUTER * a[2], 0.0, OUTER * a[3], 1.0, 1.0, INNER * a[2], 0.0, INNER * a[3], 1.0, 0.0, INNER * a[0], 0.0, INNER * a[1], 0.0, 0.0);
        }
        return builder.build();
    }

    /**
     * Builds the curved walls: the outer wall uses the outward normal at the segment's middle
     * angle and the inner wall the inward one with its corners reversed; v runs from 1 at the base
     * to 0 at the top.
     */
    private static float[] walls() {
        final GateGeometry.Builder builder = new GateGeometry.Builder();
        final double y = HEIGHT;
        for (int i = 0; i < SEGMENTS; i++) {
            final double[] a = corners(i);
            final double mid = 2.0 * Math.PI * (i + 0.5) / SEGMENTS;
            final double nx = Math.cos(mid);
            final double nz = Math.sin(mid);
            quad(builder, nx, 0.0, nz, OUTER * a[0], 0.0, OUTER * a[1], 0.0, 1.0, OUTER * a[0], y, OUTER * a[1], 0.0, 0.0, OUTER * a[2], y, OUTER * a[3], 1.0, 0.0, OUTER * a[2], 0.0, OUTER * a[3], 1.0, 1.0);
            quad(builder, -nx, 0.0, -nz, INNER * a[2], 0.0, INNER * a[3], 0.0, 1.0, INNER * a[2], y, INNER * a[3], 0.0, 0.0, INNER * a[0], y, INNER * a[1], 1.0, 0.0, INNER * a[0], 0.0, INNER * a[1], 1.0, 1.0);
        }
        return builder.build();
    }

    /**
     * Unit cosine and sine of the segment's start and end angles, as {cos a0, sin a0, cos a1, sin
     * a1}, which callers scale by INNER or OUTER; with 36 segments each spans 10 degrees.
     */
    private static double[] corners(final int segment) {
        final double a0 = 2.0 * Math.PI * segment / SEGMENTS;
        final double a1 = 2.0 * Math.PI * (segment + 1) / SEGMENTS;
        return new double[]{Math.cos(a0), Math.sin(a0), Math.cos(a1), Math.sin(a1)};
    }

    /**
     * Adds the quad as triangles (0,1,2) and (0,2,3) sharing one flat normal, so the corners must
     * be given in order around the quad.
     */
    private static void quad(final GateGeometry.Builder builder, final double nx, final double ny, final double nz,
            final double x0, final double y0, final double z0, final double u0, final double v0,
            final double x1, final double y1, final double z1, final double u1, final double v1,
            final double x2, final double y2, final double z2, final double u2, final double v2,
            final double x3, final double y3, final double z3, final double u3, final double v3) {

        builder.corner(x0, y0, z0, u0, v0, nx, ny, nz).corner(x1, y1, z1, u1, v1, nx, ny, nz).corner(x2, y2, z2, u2, v2, nx, ny, nz);
        builder.corner(x0, y0, z0, u0, v0, nx, ny, nz).corner(x2, y2, z2, u2, v2, nx, ny, nz).corner(x3, y3, z3, u3, v3, nx, ny, nz);
    }
}
