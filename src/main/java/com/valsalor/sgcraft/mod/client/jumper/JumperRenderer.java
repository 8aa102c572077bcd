package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.computer.ComputerDisplays;
import com.valsalor.sgcraft.mod.entity.JumperHull;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws a puddle jumper: hull, glass, glow layer, cockpit screen, engine
 * plumes, headlamp beams and shield. The cloak fades the hull for outside
 * viewers and only partly for those aboard.
 */
public final class JumperRenderer extends EntityRenderer<PuddleJumperEntity, JumperRenderState> {

    private static final Identifier TEXTURE = SGCraft.id("textures/entity/puddle_jumper.png");

    /** Passed to the model to locate each engine's rear. */
    private static final float ENGINE_ALONG = 7f;
    /** Distance behind the model origin, in pixels, where the engines end. */
    private static final float ENGINE_BACK = 44.9f;
    /** Extra offset past the engine back, in pixels, where the glow sits. */
    private static final float GLOW_BEHIND = 3f;
    private static final float GLOW_SIZE = 0.8f;
    private static final float GLOW_FULL = 1.4f;
    private static final float BLOOM_SIZE = 1.4f;
    private static final float BLOOM_FULL = 2.4f;
    /** Extra rings drawn over the engine face at high thrust. */
    private static final int OVERDRIVE = 0;
    /** Relative radii of the disc's ring boundaries. */
    private static final float[] RINGS = {0f, 0.18f, 0.45f, 1f};
    private static final int[] RING_COLORS = {
        0xffeaf4ff, 0xe68cc0ff, 0x704c8cff, 0x002a5cff
    };
    private static final int[] BLOOM_COLORS = {
        0x24a0ccff, 0x166ea4ff, 0x08406cff, 0x00203cff
    };
    private static final int SEGMENTS = 20;
    /** Number of plume sections behind each engine. */
    private static final int PLUME = 5;
    private static final float PLUME_STEP = 6f;
    private static final int[] PLUME_COLORS = {
        0xffe2f0ff, 0xf058a6ff, 0xb02458ff, 0x00081fff
    };

    /** Headlamp position in model space (blocks). */
    private static final float LAMP_ACROSS = 7.5f / 16f;
    private static final float LAMP_DOWN = -6.5f / 16f;
    private static final float LAMP_AHEAD = -53.7f / 16f;
    /** Downward angle of the beam, in degrees. */
    private static final float BEAM_DOWN = 9f;
    private static final float BEAM_REACH = 30f;
    /** Half angle of the beam's cone, in degrees. */
    private static final float BEAM_SPREAD = 14f;
    /** Section spacing as a fraction of the beam's radius on that section. */
    private static final float BEAM_STEP = 0.6f;
    /** Centre brightness at zero reach, fading to nothing at full reach. */
    private static final float BEAM_BRIGHTNESS = 0.22f;
    private static final int BEAM_SEGMENTS = 12;
    private static final Vector3fc ORIGIN = new Vector3f();
    private static final Vector3fc ACROSS = new Vector3f(1f, 0f, 0f);
    private static final Vector3fc UP = new Vector3f(0f, 1f, 0f);
    private static final int[] BEAM_COLORS = {
        0xfffff6e8, 0xe0fff4e4, 0x60f0f0ff, 0x00e8ecff
    };
    private static final float[] BEAM_REACHES = beamReaches();
    /** Radius of the glow at each lamp's lens. */
    private static final float LENS = 0.35f;
    /** The seat of the lamps, body-local. */
    private static final Vec3 LAMPS = new Vec3(0.0, 0.45, 3.6);
    /** Beam brightness when seen from inside the hull. */
    private static final float FROM_INSIDE = 0.28f;
    /** Distance within which the cockpit screen is drawn. */
    private static final double SCREEN_DISTANCE = 32.0;
    /** Corners and depth of the cockpit screen in model space. */
    private static final float SCREEN_LEFT = -0.15f;
    private static final float SCREEN_RIGHT = -0.9375f;
    private static final float SCREEN_TOP = -1.3125f;
    private static final float SCREEN_BOTTOM = -1.0125f;
    private static final float SCREEN_FACE = -2.840625f;
    private static final int WHITE = 0xffffffff;
    private static final int[] LENS_COLORS = {
        0xffffffff, 0xc0fff6e8, 0x40ffe8d0, 0x00ffe8d0
    };
    /** Lowest glass opacity when seen from deep inside. */
    private static final float GLASS_INSIDE = 0.22f;
    private static final int GLASS_TINT = 0x00dceaff;
    /** Depth over which the glass fades to its inside opacity. */
    private static final double GLASS_FADE = 0.5;
    /** How much of the cloak applies for viewers aboard. */
    private static final float CLOAK_ABOARD = 0.55f;
    /** Shimmer of a cloaked hull while it moves, and its resting level. */
    private static final float SHIMMER = 0.2f;
    private static final float SHIMMER_REST = 0.035f;
    /** Visibility while the cloak is partway between on and off. */
    private static final float CLOAK_FLICKER = 0.35f;
    /** Blocks per tick at which a moving craft shimmers fully. */
    private static final double SHIMMER_SPEED = 0.55;
    /** Colour the hull tints toward as it cloaks. */
    private static final int CLOAK_TINT = 0x00bfdcff;

    private final JumperModel model;
    private final JumperModel glass;
    private final JumperModel glow;

    public JumperRenderer(final EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new JumperModel(ctx.bakeLayer(JumperModel.LAYER),
            RenderTypes::entityCutout);
        this.glass = new JumperModel(ctx.bakeLayer(JumperModel.GLASS_LAYER),
            RenderTypes::entityTranslucent);
        this.glow = new JumperModel(ctx.bakeLayer(JumperModel.GLOW_LAYER),
            RenderTypes::eyes);
        this.shadowRadius = 1.6f;
    }

    @Override
    protected AABB getBoundingBoxForCulling(final PuddleJumperEntity entity, final float partialTicks) {
        // The model reaches past the hitbox; keep it from being culled while still in view.
        final double reach = 2.125;
        // Widened sideways only, by 2.125 blocks on each side. The height already fits.
        return super.getBoundingBoxForCulling(entity, partialTicks).inflate(reach, 0.0, reach);
    }

    @Override
    protected float getShadowRadius(final JumperRenderState state) {
        // The cloak fades the shadow too, except for viewers aboard.
        return super.getShadowRadius(state) * (state.viewerInside ? 1f : 1f - state.cloak);
    }

    @Override
    public JumperRenderState createRenderState() {
        return new JumperRenderState();
    }

    @Override
    public void extractRenderState(final PuddleJumperEntity entity, final JumperRenderState state,
                                   final float partialTick) {
        // Cloak and aboard state are set before the super call, so anything read during it sees
        // this frame's values.
        state.cloak = entity.cloak(partialTick);
        state.viewerInside = JumperControls.viewerInside(entity);
        super.extractRenderState(entity, state, partialTick);
        // Shimmer grows with how far the craft moved this tick.
        final double dx = entity.getX() - entity.xo;
        final double dy = entity.getY() - entity.yo;
        final double dz = entity.getZ() - entity.zo;
        // Moving 0.55 blocks in a tick or more gives full shimmer. Standing still gives 0.
        state.shimmer = (float) Mth.clamp(Math.sqrt(dx * dx + dy * dy + dz * dz) / SHIMMER_SPEED, 0.0, 1.0);
        state.time = (double) entity.level().getGameTime() + partialTick;
        state.hits = JumperShield.of(entity);
        // Long.MIN_VALUE means the shield never changed. A huge age is treated as long finished.
        state.shieldAge = entity.shieldChanged() == Long.MIN_VALUE ? Float.MAX_VALUE
            : entity.level().getGameTime() - entity.shieldChanged() + partialTick;
        state.shieldRose = entity.shieldRose();
        // A mostly cloaked craft hides its name tag, except from those aboard.
        if (state.cloak > 0.5f && !state.viewerInside) {
            // Cleared after the super call, which fills in the tag.
            state.nameTag = null;
        }
        state.yRot = entity.getYRot(partialTick);
        state.hurtTime = entity.getHurtTime() - partialTick;
        state.hurtDir = entity.getHurtDir();
        state.damageTime = Math.max(entity.getDamage() - partialTick, 0.0f);
        state.bank = entity.bank(partialTick);
        state.tilt = entity.tilt(partialTick);
        state.hatch = entity.hatch(partialTick);
        state.pods = entity.pods(partialTick);
        state.bays = entity.bays(partialTick);
        // At most six drones are drawn.
        state.drones = Math.min(entity.drones(), PuddleJumperEntity.DRONES);
        state.thrust = entity.thrust(partialTick);
        state.headlights = entity.headlights() && JumperLights.needed(entity);
        state.inWater = entity.isInWater();
        state.beamEnd = state.headlights ? beamEnd(entity, partialTick) : 0f;
        state.powered = entity.powered();
        // The cockpit screen is only drawn up close.
        state.picture = state.powered && state.distanceToCameraSq < SCREEN_DISTANCE * SCREEN_DISTANCE
            ? ComputerDisplays.texture(entity.dialer(), partialTick) : null;
    }

    @Override
    public void submit(final JumperRenderState state, final PoseStack poseStack,
                       final SubmitNodeCollector collector, final CameraRenderState camera) {
        // Copied before any push, so it holds the caller's pose for the inverse used below.
        final Matrix4f base = new Matrix4f(poseStack.last().pose());
        // Index 0 of each engine is its face; 1..PLUME are the plume sections, PLUME_STEP pixels
        // apart going back.
        final Vector3f[][] engines = new Vector3f[2][PLUME + 1];
        poseStack.pushPose();
        // Turns to the entity's yaw. The flip below turns the model's y-down, z-mirrored layout
        // upright.
        poseStack.rotateDegrees(Axis.YP, 180f - state.yRot);
        if (state.hurtTime > 0f) {
            poseStack.rotateDegrees(Axis.XP, Mth.sin(state.hurtTime)
                * state.hurtTime * state.damageTime / 10f * state.hurtDir);
        }
        poseStack.scale(-1f, -1f, 1f);
        // Bank and tilt pivot 0.7 blocks off the origin.
        poseStack.translate(0f, -0.7f, 0f);
        poseStack.rotateDegrees(Axis.ZP, -state.bank);
        poseStack.rotateDegrees(Axis.XP, -state.tilt);
        poseStack.translate(0f, 0.7f, 0f);

        // How deep the camera sits inside the hull decides what is drawn from inside.
        final Vec3 cameraOffset = camera.pos.subtract(state.x, state.y, state.z);
        final double depth = JumperHull.depthInside(JumperHull.toLocal(cameraOffset, state.yRot));
        final boolean fromInside = depth > 0.0;
        // From inside the hull is never hidden; aboard, the cloak only partly hides it.
        float hidden = fromInside ? 0f
            : state.viewerInside ? CLOAK_ABOARD * state.cloak
            : state.cloak;
        // Half hidden is the cut-off. Glass, glow, screen, plumes and beams all vanish together
        // once the hull is mostly hidden.
        final boolean shown = hidden < 0.5f;
        if (hidden <= 0f) {
            collector.submitModel(this.model, state, poseStack, TEXTURE, state.lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor);
        } else {
            cloaked(state, poseStack, collector, hidden);
        }
        if (shown) {
            // The glass fades and tints as the camera moves deeper inside.
            final float inward = (float) Mth.clamp(depth / GLASS_FADE, 0.0, 1.0);
            // Example: depth 0.25 gives inward 0.5 and alpha lerp(0.5, 1, 0.22) = 0.61, before the
            // cloak scales it.
            final float alpha = Mth.lerp(inward, 1f, GLASS_INSIDE) * (1f - hidden);
            final int tint = ARGB.color(Math.round(255f * alpha),
                fromInside ? GLASS_TINT : 0xffffff);
            collector.submitModel(this.glass, state, poseStack, this.glass.renderType(TEXTURE),
                state.lightCoords, OverlayTexture.NO_OVERLAY, tint, null, state.outlineColor);
        }
        if (state.powered && shown) {
            // Packed full-bright light, so the glow layer ignores world light.
            collector.submitModel(this.glow, state, poseStack, TEXTURE, 15728880,
                OverlayTexture.NO_OVERLAY, state.outlineColor);
        }
        if (state.picture != null && shown) {
            collector.submitCustomGeometry(poseStack, RenderTypes.textPolygonOffset(state.picture),
                JumperRenderer::screen);
        }

        // Plume and beam points are taken into the caller's space before the pose is popped.
        final Matrix4f toBase = new Matrix4f(base).invert().mul(poseStack.last().pose());
        for (int e = 0; e < 2; e++) {
            final float[] at = JumperModel.engineBack(e == 0, state.pods, ENGINE_ALONG);
            for (int i = 0; i <= PLUME; i++) {
                // Model units are pixels, so each offset is divided by 16 to get blocks.
                engines[e][i] = toBase.transformPosition(at[0] / 16f, at[1] / 16f,
                    (ENGINE_BACK + GLOW_BEHIND + i * PLUME_STEP) / 16f, new Vector3f());
            }
        }
        // From inside, beams are only drawn underwater.
        final Vector3f[][] beams = state.headlights && shown && (!fromInside || state.inWater)
            ? beamPoints(toBase) : null;
        poseStack.popPose();

        if (beams != null) {
            beams(poseStack, collector, camera, beams, fromInside, state.beamEnd);
        }
        // No halos with pods barely open, near-zero thrust, or a camera inside the hull.
        if (state.pods > 0.05f && state.thrust > 0.01f && !fromInside && shown) {
            halos(state, poseStack, collector, camera, engines, cameraOffset);
        }
        JumperShield.submit(state.hits, state.yRot, state.time, poseStack, collector);
        JumperShield.sweep(state.shieldAge, state.shieldRose, state.yRot, state.time, poseStack, collector);
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * Draws the hull translucent while cloaked, tinted toward the cloak colour.
     * Outside viewers also see a flickering shimmer while the craft moves or the
     * cloak is changing.
     */
    private void cloaked(final JumperRenderState state, final PoseStack poseStack,
                         final SubmitNodeCollector collector, final float hidden) {
        // Two detuned sines give an irregular flicker.
        final float wave = (float) (0.75
            + 0.25 * Math.sin(state.time * 0.9) * Math.sin(state.time * 0.37 + 1.0));
        float alpha = 1f - hidden;
        if (!state.viewerInside) {
            // A resting cloaked craft still shows a faint shimmer of 0.035 * wave. Full speed adds
            // up to 0.2 more.
            final float noisy = state.cloak * (SHIMMER_REST + state.shimmer * SHIMMER) * wave;
            // 4c(1 - c) is 0 at cloak 0 and at cloak 1, and peaks at 1 for cloak 0.5. So the
            // strongest flicker (0.35 * wave) appears only mid-transition.
            final float turbulent = 4f * state.cloak * (1f - state.cloak) * CLOAK_FLICKER * wave;
            alpha = Math.max(alpha, Math.max(noisy, turbulent));
        }
        // Below about one 255th the hull would not show, so nothing is submitted.
        if (alpha < 0.004f) {
            return;
        }
        // Reaches the full cloak tint at hidden 2/3 and stays there.
        final int tint = ARGB.srgbLerp(Mth.clamp(hidden * 1.5f, 0f, 1f), 0xffffff, CLOAK_TINT);
        collector.submitModel(this.model, state, poseStack,
            RenderTypes.entityTranslucent(TEXTURE), state.lightCoords,
            OverlayTexture.NO_OVERLAY, ARGB.color(alpha, tint), null,
            hidden < 0.5f ? state.outlineColor : 0);
    }

    private static void halos(final JumperRenderState state, final PoseStack poseStack,
                              final SubmitNodeCollector collector, final CameraRenderState camera,
                              final Vector3f[][] engines, final Vec3 eye) {
        final float thrust = state.thrust;
        // Pods below one third open give 0, and fully open give 1. The result is scaled by 0.2 at
        // no thrust and 0.6 at full thrust.
        final float shown = Mth.clamp(state.pods * 1.5f - 0.5f, 0f, 1f)
            * Mth.lerp(thrust, 0.2f, 0.6f);
        final float glow = Mth.lerp(thrust, GLOW_SIZE, GLOW_FULL) / 2f;
        final float bloom = Mth.lerp(thrust, BLOOM_SIZE, BLOOM_FULL) / 2f;
        // The plume grows once thrust passes 15%.
        final float plume = Mth.clamp((thrust - 0.15f) / 0.85f, 0f, 1f) * PLUME;
        final float overdrive = Mth.clamp((thrust - 0.5f) * 2f, 0f, 1f) * OVERDRIVE;
        for (final Vector3f[] engine : engines) {
            // Runs from the farthest section to the face, so the face disc is submitted last.
            for (int i = (int) Math.ceil(plume); i >= 0; i--) {
                final float fade = i == 0 ? 1f
                    : Math.min(1f, plume - i + 1f) * (float) Math.pow(1f - i / (plume + 1f), 0.8) * 0.35f;
                final float size = i == 0 ? 1f : 0.8f - i * 0.1f;
                final float brightness = shown * fade;
                final boolean disc0 = i == 0;
                if (disc0) {
                    // The bloom is pushed back by its own radius along the eye line, so nearer
                    // geometry cuts it less.
                    glowAt(poseStack, collector, camera, engine[0], eye, bloom,
                        (p, b) -> disc(p, b, bloom, BLOOM_COLORS, brightness));
                }
                glowAt(poseStack, collector, camera, engine[i], eye,
                    disc0 ? 0f : glow * size / 2f,
                    (p, b) -> {
                        disc(p, b, glow * size, disc0 ? RING_COLORS : PLUME_COLORS, brightness);
                        if (disc0) {
                            for (int r = 0; r < Math.ceil(overdrive); r++) {
                                disc(p, b, glow * 0.7f, RING_COLORS,
                                    brightness * Math.min(1f, overdrive - r));
                            }
                        }
                    });
            }
        }
    }

    /**
     * Draws a camera-facing glow at {@code at}, pushed {@code back} blocks further
     * along the eye's line and scaled up so it keeps its apparent size.
     */
    private static void glowAt(final PoseStack poseStack, final SubmitNodeCollector collector,
                               final CameraRenderState camera, final Vector3f at, final Vec3 eye,
                               final float back, final SubmitNodeCollector.CustomGeometryRenderer draw) {
        final double dx = at.x - eye.x;
        final double dy = at.y - eye.y;
        final double dz = at.z - eye.z;
        final double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Keeps the glow's apparent size while moving it away. At 10 blocks with back 0.5, stretch
        // is 1.05. Closer than 0.01 it stays 1 to avoid dividing by near zero.
        final float stretch = distance < 0.01 ? 1f : (float) ((distance + back) / distance);
        poseStack.pushPose();
        poseStack.translate((float) (eye.x + dx * stretch), (float) (eye.y + dy * stretch),
            (float) (eye.z + dz * stretch));
        // Turning to the camera orientation makes the disc's XY plane face the viewer.
        poseStack.rotate(camera.orientation);
        poseStack.scale(stretch, stretch, stretch);
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), draw);
        poseStack.popPose();
    }

    /** Draws a ring-shaded disc around the origin in the pose's XY plane. */
    static void disc(final PoseStack.Pose pose, final VertexConsumer buffer, final float radius,
                     final int[] colors, final float brightness) {
        disc(pose, buffer, ORIGIN, ACROSS, UP, radius, colors, brightness, SEGMENTS);
    }

    private static void disc(final PoseStack.Pose pose, final VertexConsumer buffer,
                             final Vector3fc middle, final Vector3fc across, final Vector3fc up,
                             final float radius, final int[] colors, final float brightness,
                             final int segments) {
        for (int ring = 0; ring < RINGS.length - 1; ring++) {
            final float in = RINGS[ring] * radius;
            final float out = RINGS[ring + 1] * radius;
            final int inColor = dimmed(colors[ring], brightness);
            final int outColor = dimmed(colors[ring + 1], brightness);
            for (int i = 0; i < segments; i++) {
                final float a0 = i * Mth.TWO_PI / segments;
                final float a1 = (i + 1) * Mth.TWO_PI / segments;
                final float c0 = Mth.cos(a0);
                final float s0 = Mth.sin(a0);
                final float c1 = Mth.cos(a1);
                final float s1 = Mth.sin(a1);
                corner(pose, buffer, middle, across, up, c0 * in, s0 * in, inColor);
                corner(pose, buffer, middle, across, up, c0 * out, s0 * out, outColor);
                corner(pose, buffer, middle, across, up, c1 * out, s1 * out, outColor);
                corner(pose, buffer, middle, across, up, c1 * in, s1 * in, inColor);
                // The same quad in reverse winding, so the disc shows from both sides.
                corner(pose, buffer, middle, across, up, c1 * in, s1 * in, inColor);
                corner(pose, buffer, middle, across, up, c1 * out, s1 * out, outColor);
                corner(pose, buffer, middle, across, up, c0 * out, s0 * out, outColor);
                corner(pose, buffer, middle, across, up, c0 * in, s0 * in, inColor);
            }
        }
    }

    private static void corner(final PoseStack.Pose pose, final VertexConsumer buffer,
                               final Vector3fc middle, final Vector3fc across, final Vector3fc up,
                               final float x, final float y, final int color) {
        buffer.addVertex(pose, middle.x() + across.x() * x + up.x() * y,
                middle.y() + across.y() * x + up.y() * y, middle.z() + across.z() * x + up.z() * y)
            .setColor(color);
    }

    /** Scales a colour's coverage by {@code brightness} without touching its hue. */
    private static int dimmed(final int color, final float brightness) {
        // Only alpha is scaled, and brightness is clamped to 0..1, so values above 1 cannot
        // overflow the channel.
        return ARGB.color(Math.round(ARGB.alpha(color) * Mth.clamp(brightness, 0f, 1f)),
            color & 0xffffff);
    }

    /** Samples each beam's centreline in the caller's space, one point per section. */
    private static Vector3f[][] beamPoints(final Matrix4f toBase) {
        final float down = (float) Math.toRadians(BEAM_DOWN);
        final Vector3f[][] beams = new Vector3f[2][BEAM_REACHES.length];
        for (int e = 0; e < 2; e++) {
            // The lamps mirror each other across the centre: the first at +x, the second at -x.
            final float x = LAMP_ACROSS * (e == 0 ? 1f : -1f);
            for (int i = 0; i < BEAM_REACHES.length; i++) {
                final float stride = BEAM_REACHES[i];
                beams[e][i] = toBase.transformPosition(x,
                    LAMP_DOWN + Mth.sin(down) * stride,
                    LAMP_AHEAD - Mth.cos(down) * stride, new Vector3f());
            }
        }
        return beams;
    }

    /** Traces how far the beam reaches before it hits a block. */
    private static float beamEnd(final PuddleJumperEntity jumper, final float partialTick) {
        final float yaw = jumper.getYRot(partialTick);
        final Vec3 mounts = jumper.getPosition(partialTick).add(
            JumperHull.toWorld(LAMPS, yaw * Mth.DEG_TO_RAD));
        // A positive pitch points downward, so the trace dips BEAM_DOWN degrees like the drawn
        // beam.
        final Vec3 ahead = Vec3.directionFromRotation(BEAM_DOWN, yaw);
        final BlockHitResult hit = jumper.level().clip(new ClipContext(mounts,
            mounts.add(ahead.scale(BEAM_REACH)), ClipContext.Block.VISUAL,
            ClipContext.Fluid.NONE, jumper));
        // With nothing hit, the beam runs its full reach.
        return hit.getType() == HitResult.Type.MISS ? BEAM_REACH
            : (float) hit.getLocation().distanceTo(mounts);
    }

    /** The beam's radius at a given distance from the lamp. */
    private static float beamRadius(final float reach) {
        // 0.2 blocks at the lens, widening by tan(14°), about 0.249 blocks per block. At 30 blocks
        // the radius is about 7.7.
        return 0.2f + reach * (float) Math.tan(Math.toRadians(BEAM_SPREAD));
    }

    /** Sample distances spaced by a fixed fraction of the beam's radius there. */
    private static float[] beamReaches() {
        final List<Float> reaches = new ArrayList<>();
        // Built once at class load. Each step is 0.6 of the radius at that reach: 0.12 blocks at
        // the lamp, growing by about 0.15 per block of reach (tan 14° is about 0.249). BEAM_STEP
        // must stay positive or this loop never ends.
        for (float reach = 0f; reach <= BEAM_REACH; reach += BEAM_STEP * beamRadius(reach)) {
            reaches.add(reach);
        }
        final float[] values = new float[reaches.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = reaches.get(i);
        }
        return values;
    }

    /**
     * Draws each lamp's beam as camera-facing discs along its centreline,
     * fading with distance and toward the point where the beam hits a block.
     * From inside, the beam is dimmer and the lens glow is left out.
     */
    private static void beams(final PoseStack poseStack, final SubmitNodeCollector collector,
                              final CameraRenderState camera, final Vector3f[][] beams,
                              final boolean fromInside, final float end) {
        // The distance before the hit point over which the beam fades. For end 30 this is about
        // 7.68 * 1.5 + 1 = 12.5 blocks.
        final float fading = beamRadius(end) * 1.5f + 1f;
        final float seen = fromInside ? FROM_INSIDE : 1f;
        // Camera-facing axes, shared by every disc.
        final Vector3fc across = camera.orientation.transform(ACROSS, new Vector3f());
        final Vector3fc up = camera.orientation.transform(UP, new Vector3f());
        for (final Vector3f[] beam : beams) {
            // Far sections first, so the lens is drawn last.
            final List<Glow> glows = new ArrayList<>();
            for (int i = beam.length - 1; i >= 0; i--) {
                final float stride = BEAM_REACHES[i];
                // Nothing past the point the beam hits.
                if (stride >= end) {
                    continue;
                }
                final float t = stride / BEAM_REACH;
                final float radius = beamRadius(stride);
                final float close = Mth.clamp((end - stride) / fading, 0f, 1f);
                final float brightness = BEAM_BRIGHTNESS * (1f - t) * (1f - t) * seen
                    * close * close * (3f - 2f * close);
                final boolean lens = i == 0;
                // From inside, the lens glow is left out. The sections behind it are still drawn.
                if (lens && fromInside) {
                    continue;
                }
                glows.add(lens ? new Glow(beam[i], LENS, LENS_COLORS, 0.85f, SEGMENTS)
                    : new Glow(beam[i], radius, BEAM_COLORS, brightness, BEAM_SEGMENTS));
            }
            if (!glows.isEmpty()) {
                collector.submitCustomGeometry(poseStack, RenderTypes.lightning(),
                    (pose, buffer) -> {
                        for (final Glow glow : glows) {
                            disc(pose, buffer, glow.middle(), across, up, glow.radius(),
                                glow.colors(), glow.brightness(), glow.segments());
                        }
                    });
            }
        }
    }

    private record Glow(Vector3fc middle, float radius,
                        int[] colors, float brightness, int segments) {
    }

    private static void screen(final PoseStack.Pose pose, final VertexConsumer buffer) {
        // The screen is always drawn full-bright. The UVs map the whole picture onto the quad,
        // top-left first.
        final int light = 15728880;
        final float z = SCREEN_FACE;
        buffer.addVertex(pose, SCREEN_LEFT, SCREEN_TOP, z)
            .setColor(WHITE).setUv(0f, 0f).setLight(light);
        buffer.addVertex(pose, SCREEN_LEFT, SCREEN_BOTTOM, z)
            .setColor(WHITE).setUv(0f, 1f).setLight(light);
        buffer.addVertex(pose, SCREEN_RIGHT, SCREEN_BOTTOM, z)
            .setColor(WHITE).setUv(1f, 1f).setLight(light);
        buffer.addVertex(pose, SCREEN_RIGHT, SCREEN_TOP, z)
            .setColor(WHITE).setUv(1f, 0f).setLight(light);
    }
}
