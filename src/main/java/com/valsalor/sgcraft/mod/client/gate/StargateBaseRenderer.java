package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.client.SGClientConfig;
import com.valsalor.sgcraft.mod.client.ViewCulling;
import com.valsalor.sgcraft.mod.gate.ChevronOrder;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.EventHorizon;
import com.valsalor.sgcraft.mod.gate.GateFrame;
import com.valsalor.sgcraft.mod.gate.GateOrientation;
import com.valsalor.sgcraft.mod.gate.GateShape;
import com.valsalor.sgcraft.mod.gate.IrisView;
import com.valsalor.sgcraft.mod.gate.OriGate;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Renders a formed ring gate: the camouflaged base, the gate type's ring model, the event horizon
/// or the Ori fill, and the iris or shield over the bore.
public final class StargateBaseRenderer implements BlockEntityRenderer<StargateBaseBlockEntity, StargateBaseRenderState> {
    /// Angle between neighbouring chevrons, in degrees.
    public static final float CHEVRON_SPACING = 40F;
    /// Event horizon texture for the HD setting.
    private static final Identifier HORIZON = SGCraft.id("textures/gate/event_horizon.png");
    /// Event horizon texture when HD is off.
    private static final Identifier HORIZON_PLAIN = SGCraft.id("textures/gate/event_horizon_plain.png");
    /// Glow strength of a fully open horizon.
    private static final float HORIZON_GLOW = 0.1F;
    /// Reach of the horizon's glow.
    private static final double HORIZON_GLOW_REACH = 3.0;
    /// Distance of the glow sources in front of and behind the horizon.
    private static final double HORIZON_GLOW_DEPTH = 0.15;
    /// Ticks the glow takes to fade out while the gate disconnects.
    private static final double HORIZON_GLOW_FADE_TICKS = 40.0;
    /// One ring renderer per gate type.
    private static final Map<ResourceKey<GateType>, GateTypeRenderer> RENDERERS = Map.of(
            GateTypes.MILKY_WAY, new MilkyWayGateRenderer(),
            GateTypes.PEGASUS, new PegasusGateRenderer(),
            GateTypes.UNIVERSE, new UniverseGateRenderer(),
            GateTypes.ORI, new OriGateRenderer()
    );

    public StargateBaseRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public StargateBaseRenderState createRenderState() {
        return new StargateBaseRenderState();
    }

    @Override
    public void extractRenderState(StargateBaseBlockEntity gate, StargateBaseRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(gate, state, partialTicks, cameraPosition, breakProgress);
        state.formed = gate.isFormed();
        state.shape = gate.shape();
        state.gateType = gate.gateType();
        state.facing = gate.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        state.orientation = gate.orientation();
        extractCamouflage(gate, state);
        state.chevrons = gate.chevrons();
        state.spacing = CHEVRON_SPACING;
        state.view = gate.dialView();
        // Locked chevrons are worked out from the full chevron list and the dial view's length and
        // engaged count, so the renderer lights what the view says rather than reading gate state
        // again.
        state.locked = ChevronOrder.locked(gate.chevrons(), state.view.length(), state.view.engaged());
        // Game time in ticks, interpolated by the partial tick.
        state.time = gate.getLevel() == null ? 0 : (double) gate.getLevel().getGameTime() + partialTicks;
        IrisView iris = gate.iris();
        // With no iris the aperture is 1, fully open, so the horizon and its glow draw at full
        // size.
        state.irisAperture = iris == null ? 1 : SGIris.aperture(iris.type(), iris.state(), iris.since(), state.time);
        state.shield = iris != null && SGIris.isShield(iris.type());
        state.transparent = gate.transparent();
        // Copy the horizon's surface offsets for this frame, per spoke and ring.
        EventHorizon horizon = gate.horizon();
        if (horizon == null) {
            state.horizon = null;
        } else {
            // The array is kept between frames and only allocated the first time a horizon shows,
            // so each frame just overwrites it.
            if (state.horizon == null) {
                state.horizon = new double[EventHorizon.SPOKES + 1][EventHorizon.RINGS + 1];
            }
            // Spokes run 0 to SPOKES inclusive, one more than the SPOKES drawn, and rings 0 to
            // RINGS for the RINGS drawn bands.
            for (int spoke = 0; spoke <= EventHorizon.SPOKES; spoke++) {
                for (int ring = 0; ring <= EventHorizon.RINGS; ring++) {
                    state.horizon[spoke][ring] = horizon.offset(spoke, ring, partialTicks);
                }
            }
        }
        // sample the light at the bore
        if (gate.getLevel() != null) {
            // Light is read at the block one radius up the frame, the centre of the bore, so the
            // iris is lit like the ring's middle and not the base.
            state.lightCoords = LightCoordsUtil.getLightCoords(gate.getLevel(), gate.frame().block(0, gate.shape().radius(), 0));
        }
    }

    @Override
    public void submit(StargateBaseRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        GateTypeRenderer renderer = RENDERERS.get(state.gateType);
        // The base camouflage draws for any formed gate, even one without a type renderer.
        if (state.formed) {
            submitCamouflage(state, poseStack, collector);
        }
        // Without a type renderer there is no ring, bore or glow colour, so everything past the
        // camouflage is skipped.
        if (!state.formed || renderer == null) {
            return;
        }
        poseStack.pushPose();
        // Move to the block centre and turn the model to the gate's facing.
        poseStack.translate(0.5, 0.5, 0.5);
        // The rotation is negated to match the block's facing, since toYRot and PoseStack turn
        // opposite ways about Y.
        poseStack.rotateDegrees(Axis.YP, -state.facing.toYRot());
        // Flat gates lie on their back or on their face.
        if (state.orientation == GateOrientation.FACE_UP) {
            poseStack.rotateDegrees(Axis.XP, -90);
        } else if (state.orientation == GateOrientation.FACE_DOWN) {
            // Face down is a half turn about Z and then the same tilt as face up, so the ring lies
            // on its face rather than mirrored.
            poseStack.rotateDegrees(Axis.ZP, 180);
            poseStack.rotateDegrees(Axis.XP, -90);
        }
        // Centre on the ring and scale the model to the gate's size.
        poseStack.translate(0, state.shape.centerY(), 0);
        double scale = state.shape.scale();
        // Depth is capped by depthScale, so a large gate grows in width and height but not past
        // that in thickness.
        poseStack.scale((float) scale, (float) scale, (float) Math.min(scale, state.shape.depthScale()));
        renderer.submit(state, poseStack, collector);
        // A shield leaves the whole horizon showing; an iris only its open part.
        float hides = state.shield ? 1F : state.irisAperture;
        if (state.horizon != null) {
            submitHorizon(state.horizon, hides, state.transparent, poseStack, collector);
            submitHorizonGlow(state, hides, renderer.glowColor(), poseStack, collector);
        } else if (OriGate.is(state.gateType)) {
            // Ori gates without a horizon draw their fill disc instead.
            submitFill(OriGate.fill(state.view, state.time), state.transparent, poseStack, collector);
        }
        // Shield and iris are exclusive: only one of the two draws over the bore each frame.
        if (state.shield) {
            // A shield draws in place of the iris blades.
            ShieldRenderer.submit(renderer.bore().radius(), state.irisAperture, state.time, poseStack, collector);
        } else {
            IrisRenderer.submit(state.gateType, renderer.bore(), state.irisAperture, poseStack, collector, state.lightCoords);
        }
        poseStack.popPose();
    }

    /// Draws the event horizon as a rippled disc of spoke and ring quads, seen from both sides. Past
    /// the radius the iris leaves open the surface may only fall back, so it stays behind the blades.
    private static void submitHorizon(double[][] horizon, float irisAperture, boolean transparent, PoseStack poseStack, SubmitNodeCollector collector) {
        // Radius the iris leaves open.
        double clip = 2 * Math.min(1, irisAperture);
        // The texture is picked from the client setting every frame, so a change to it shows
        // without a reload.
        Identifier texture = SGClientConfig.get().hdEventHorizon() ? HORIZON : HORIZON_PLAIN;
        collector.submitCustomGeometry(poseStack, RenderTypes.beaconBeam(texture, transparent), (pose, buffer) -> {
            for (int spoke = 0; spoke < EventHorizon.SPOKES; spoke++) {
                for (int ring = 0; ring < EventHorizon.RINGS; ring++) {
                    double[][] quad = {
                            point(horizon, spoke, ring, clip),
                            point(horizon, spoke + 1, ring, clip),
                            point(horizon, spoke + 1, ring + 1, clip),
                            point(horizon, spoke, ring + 1, clip)
                    };
                    // The same quad goes in twice, once in reverse winding, so the disc shows from
                    // both sides even with back-face culling.
                    horizonQuad(pose, buffer, quad, false);
                    horizonQuad(pose, buffer, quad, true);
                }
            }
        });
    }

    /// Draws a flat ring of horizon from the rim inwards, covering `fill` of the disc, seen from both
    /// sides. Nothing is drawn when empty or full.
    private static void submitFill(double fill, boolean transparent, PoseStack poseStack, SubmitNodeCollector collector) {
        // A fill of 0 draws nothing, and 1 or more also draws nothing rather than a full disc.
        if (fill <= 0 || fill >= 1) {
            return;
        }
        // The hole shrinks as the fill grows.
        double outer = 2.0;
        // With fill 0.25 the hole radius is 2 × 0.75 = 1.5, so a band 0.5 wide runs in from the
        // rim.
        double hole = outer * (1 - fill);
        Identifier texture = SGClientConfig.get().hdEventHorizon() ? HORIZON : HORIZON_PLAIN;
        collector.submitCustomGeometry(poseStack, RenderTypes.beaconBeam(texture, transparent), (pose, buffer) -> {
            for (int spoke = 0; spoke < 32; spoke++) {
                double a0 = Math.TAU * spoke / 32;
                double a1 = Math.TAU * (spoke + 1) / 32;
                double[][] quad = {
                        {hole * Math.cos(a0), hole * Math.sin(a0), 0},
                        {outer * Math.cos(a0), outer * Math.sin(a0), 0},
                        {outer * Math.cos(a1), outer * Math.sin(a1), 0},
                        {hole * Math.cos(a1), hole * Math.sin(a1), 0}
                };
                horizonQuad(pose, buffer, quad, false);
                horizonQuad(pose, buffer, quad, true);
            }
        });
    }

    /// Adds two glow sources, in front of and behind the horizon, scaled by the open aperture and
    /// fading out while the gate disconnects.
    private static void submitHorizonGlow(StargateBaseRenderState state, float irisAperture, int color, PoseStack poseStack, SubmitNodeCollector collector) {
        double strength = HORIZON_GLOW * irisAperture;
        if (state.view.phase() == DialPhase.DISCONNECTING) {
            // The fade runs linearly from 1 over 40 ticks from the phase start and is clamped at
            // 0; 10 ticks in the glow is at 0.75.
            strength *= Math.max(0, 1 - (state.time - state.view.phaseStart()) / HORIZON_GLOW_FADE_TICKS);
        }
        // Glow sources are cleared every frame, so a closed or faded horizon leaves no stale
        // light.
        state.horizonGlow.clear();
        // Zero strength returns after clearing, so no empty glow is submitted.
        if (strength <= 0) {
            return;
        }
        int glow = ARGB.scaleRGB(color, (float) strength);
        state.horizonGlow.add(0, 0, HORIZON_GLOW_DEPTH, HORIZON_GLOW_REACH, glow);
        state.horizonGlow.add(0, 0, -HORIZON_GLOW_DEPTH, HORIZON_GLOW_REACH, glow);
        state.horizonGlow.submit(collector, poseStack, GateGlow.HORIZON_TYPE);
    }

    /// A vertex of the horizon grid: the spoke gives the angle, the ring the radius, and the surface
    /// offset the depth. At or past `clip` the vertex may not come forward.
    private static double[] point(double[][] horizon, int spoke, int ring, double clip) {
        double angle = Math.TAU * spoke / EventHorizon.SPOKES;
        double radius = ring * 0.4;
        // Spoke SPOKES wraps to 0, so the last wedge meets the first and the seam closes.
        double z = horizon[spoke % EventHorizon.SPOKES][ring];
        // Rings are 0.4 apart, so ring 5 is at radius 2.0, the same as the full clip; a vertex at
        // or past the clip may only go back, never in front of the iris.
        return new double[]{radius * Math.cos(angle), radius * Math.sin(angle), radius >= clip ? Math.min(z, 0) : z};
    }

    private static void horizonQuad(PoseStack.Pose pose, VertexConsumer buffer, double[][] quad, boolean back) {
        for (int i = 0; i < 4; i++) {
            double[] p = quad[back ? 3 - i : i];
            // Full brightness packed as block 15 and sky 15, so the horizon glows whatever the
            // lighting; UVs come from x and y, so the texture lies flat over the disc.
            buffer.addVertex(pose, (float) p[0], (float) p[1], (float) p[2]).setColor(0xFFFFFFFF).setUv((float) p[0], (float) p[1]).setLight(15 << 20 | 15 << 4);
        }
    }

    /// The ring reaches well past the base block.
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRender(StargateBaseBlockEntity blockEntity, Vec3 cameraPosition) {
        return BlockEntityRenderer.super.shouldRender(blockEntity, cameraPosition)
                && ViewCulling.visible(getRenderBoundingBox(blockEntity));
    }

    /// Captures the camouflage block of each base slot for drawing. A flat gate draws none.
    private static void extractCamouflage(StargateBaseBlockEntity gate, StargateBaseRenderState state) {
        // Slots run sideways along the base, centred on the base block.
        Direction right = state.facing.getCounterClockWise();
        for (int slot = 0; slot < StargateBaseBlockEntity.CAMOUFLAGE_SLOTS; slot++) {
            Optional<BlockState> block = gate.isFormed() && !state.orientation.isFlat() ? gate.camouflageState(slot) : Optional.empty();
            // Camouflage needs a client level for biome and lighting; without one, or when the
            // slot is empty, the slot is cleared so a stale block isn't drawn.
            if (block.isEmpty() || !(gate.getLevel() instanceof ClientLevel level)) {
                state.camouflage[slot] = null;
                continue;
            }
            // slot - 2 gives offsets -2 to 2, so slot 2 is the base block itself.
            BlockPos offset = BlockPos.ZERO.relative(right, slot - 2);
            BlockPos pos = gate.getBlockPos().offset(offset);
            MovingBlockRenderState camouflage = new MovingBlockRenderState();
            camouflage.randomSeedPos = pos;
            camouflage.blockPos = pos;
            camouflage.blockState = block.get();
            camouflage.biome = level.getBiome(pos);
            camouflage.cardinalLighting = level.cardinalLighting();
            camouflage.lightEngine = level.getLightEngine();
            state.camouflage[slot] = camouflage;
            state.camouflageOffsets[slot] = offset;
        }
    }

    private static void submitCamouflage(StargateBaseRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        for (int slot = 0; slot < StargateBaseBlockEntity.CAMOUFLAGE_SLOTS; slot++) {
            MovingBlockRenderState block = state.camouflage[slot];
            if (block == null) {
                continue;
            }
            BlockPos offset = state.camouflageOffsets[slot];
            poseStack.pushPose();
            poseStack.translate(offset.getX(), offset.getY(), offset.getZ());
            collector.submitMovingBlock(poseStack, block, 0);
            poseStack.popPose();
        }
    }

    public AABB getRenderBoundingBox(StargateBaseBlockEntity gate) {
        GateShape shape = gate.shape();
        GateFrame frame = gate.frame();
        // A full radius both ways on both horizontal axes, so the box covers the ring whatever its facing.
        double half = shape.radius() + 1;
        // Height runs from -0.5 to height - 0.5, measured from the block centre, covering the full
        // ring height.
        return frame.box(new Vec3(-half, -0.5, -half), new Vec3(half, shape.height() - 0.5, half));
    }

    // A gate is worth seeing from across a base, not just a chunk or two away.
    public int getViewDistance() {
        return 128;
    }
}
