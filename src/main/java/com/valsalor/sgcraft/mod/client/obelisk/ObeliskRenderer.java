/*
 * Renders the obelisk block entity and, through submitModel, its item form as well.
 * extractRenderState copies the facing, kind and current shine into a State. submit turns the pose
 * about the block's center to that facing before handing off to submitModel. submitModel draws
 * each non-gem part with its texture, then the gem as cutout geometry; while shine is positive it
 * adds an emissive copy and two glow discs. Nothing is drawn when ObeliskMesh has no mesh for the
 * kind, and the two-block render box is also tested by ViewCulling.
 */
package com.valsalor.sgcraft.mod.client.obelisk;

import com.valsalor.sgcraft.mod.client.ViewCulling;
import com.valsalor.sgcraft.mod.client.gate.GateFeatureRenderer;
import com.valsalor.sgcraft.mod.client.gate.GateGeometry;
import com.valsalor.sgcraft.mod.client.gate.GateMesh;
import com.valsalor.sgcraft.mod.obelisk.AsgardObeliskBlockEntity;
import com.valsalor.sgcraft.mod.obelisk.ObeliskKind;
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
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the Asgard obelisk: each part of the kind's mesh, and a gem that glows while it shines.
 */
public final class ObeliskRenderer implements BlockEntityRenderer<AsgardObeliskBlockEntity, ObeliskRenderer.State> {

    // How far the glow discs sit in front of the gem.
    private static final float GLOW_OUT = 0.0625F * 0.26F;
    private static final int GLOW_SLICES = 24;
    // Packed full-brightness light coordinates.
    private static final int FULL_BRIGHT = 15728880;

    public ObeliskRenderer(final BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final AsgardObeliskBlockEntity obelisk, final State state, final float partialTicks,
                                   final Vec3 cameraPosition,
                                   final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(obelisk, state, partialTicks, cameraPosition, breakProgress);
        // Only horizontal facings occur here, from the block's FACING property.
        state.facing = obelisk.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        state.kind = obelisk.kind();
        state.shine = obelisk.shine(partialTicks);
    }

    // The model stands two blocks tall, past its own block.
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRender(final AsgardObeliskBlockEntity blockEntity, final Vec3 cameraPosition) {
        // Both the default distance check and the view test against the two-block box have to
        // pass.
        return BlockEntityRenderer.super.shouldRender(blockEntity, cameraPosition)
            && ViewCulling.visible(this.getRenderBoundingBox(blockEntity));
    }

    public AABB getRenderBoundingBox(final AsgardObeliskBlockEntity obelisk) {
        // expandTowards grows the single-block box upward by one, so it spans from y to y + 2.
        return new AABB(obelisk.getBlockPos()).expandTowards(0.0D, 1.0D, 0.0D);
    }

    @Override
    public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector nodeCollector, final CameraRenderState camera) {
        poseStack.pushPose();
        // Rotation is about the block's vertical center line: move to it, turn, move back. SOUTH
        // (yRot 0) turns 180° and NORTH (180) turns 0°.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.rotateDegrees(Axis.YP, 180.0F - state.facing.toYRot());
        poseStack.translate(-0.5D, 0.0D, -0.5D);
        submitModel(poseStack, nodeCollector, state.kind, state.shine, state.lightCoords);
        poseStack.popPose();
    }

    // Shared with the item renderer.
    static void submitModel(final PoseStack poseStack, final SubmitNodeCollector nodeCollector,
                            final ObeliskKind kind, final float shine, final int light) {
        // Null when the mesh failed to load, in which case nothing is drawn.
        final ObeliskMesh mesh = ObeliskMesh.get(kind);
        if (mesh == null) {
            return;
        }

        final int white = ARGB.white(1.0F);
        for (int part = 0; part < mesh.parts(); part++) {
            // The gem is left out here and drawn below with its own color and light.
            if (part == mesh.gem()) {
                continue;
            }
            GateFeatureRenderer.submit(nodeCollector, poseStack.last(), mesh.texture(part),
                    GateMesh.of(mesh.part(part)), white, light);
        }

        // The gem: cutout, paler and fully lit while it shines, with an emissive copy over it.
        final float[] gem = mesh.part(mesh.gem());
        // With shine 0.4, pale is 0.7, so the gem is tinted (1, 0.7, 0.7) at full brightness; with
        // shine 0 it is white under the world light.
        final int gemLight = shine > 0.0F ? FULL_BRIGHT : light;
        final float pale = 0.5F + 0.5F * shine;
        final int color = shine > 0.0F ? ARGB.colorFromFloat(1.0F, 1.0F, pale, pale) : white;
        nodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(mesh.texture(mesh.gem())),
                (pose, buffer) -> GateGeometry.emit(pose, buffer, gem, color, gemLight));
        if (shine > 0.0F) {
            // The emissive copy's alpha follows shine; shine 0.5 gives alpha 0.5 with green and
            // blue 0.65.
            nodeCollector.submitCustomGeometry(poseStack, RenderTypes.eyes(mesh.texture(mesh.gem())),
                    (pose, buffer) -> GateGeometry.emit(pose, buffer, gem,
                            ARGB.colorFromFloat(shine, 1.0F, 0.3F + 0.7F * shine, 0.3F + 0.7F * shine),
                            FULL_BRIGHT));

            // Two glowing discs just in front of the gem.
            final float x = 0.5F;
            // The gem center in block space is one block up plus the kind's offsets, with x at the
            // block's middle. The discs sit GLOW_OUT toward −z of it in the model's unrotated
            // frame.
            final float y = (float) (1.0D + kind.gemY());
            final float z = (float) (kind.gemZ() - GLOW_OUT);
            nodeCollector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
                // The outer disc is wider and redder and the inner one smaller and paler; both
                // grow with shine, reaching radii 0.34 and 0.11 at shine 1.
                disc(pose, buffer, x, y, z, 0.06F + 0.28F * shine, ARGB.colorFromFloat(0.55F * shine, 1.0F, 0.15F, 0.1F));
                disc(pose, buffer, x, y, z, 0.03F + 0.08F * shine, ARGB.colorFromFloat(0.9F * shine, 1.0F, 0.55F + 0.45F * shine, 0.5F + 0.5F * shine));
            });
        }
    }

    // A fan of slices, each a quad with a doubled center drawn front and back, fading to transparent at the edge.
    private static void disc(final PoseStack.Pose pose, final VertexConsumer buffer, final float x, final float y,
                             final float z, final float radius, final int color) {
        // The edge keeps the RGB with zero alpha, so each slice fades out toward the rim.
        final int edge = color & 0xFFFFFF;
        for (int i = 0; i < GLOW_SLICES; i++) {
            // Each slice spans 2π / 24, which is 15°.
            final double from = Math.PI * 2.0D * i / GLOW_SLICES;
            final double to = Math.PI * 2.0D * (i + 1) / GLOW_SLICES;
            final float x1 = x + radius * (float) Math.cos(from);
            final float y1 = y + radius * (float) Math.sin(from);
            final float x2 = x + radius * (float) Math.cos(to);
            final float y2 = y + radius * (float) Math.sin(to);

            // The first quad is center, p1, p2, center, so its doubled center collapses it to a
            // triangle.
            buffer.addVertex(pose, x, y, z).setColor(color);
            buffer.addVertex(pose, x1, y1, z).setColor(edge);
            buffer.addVertex(pose, x2, y2, z).setColor(edge);

            // The second quad repeats the triangle with p1 and p2 swapped, so the reversed winding
            // shows from behind as well.
            buffer.addVertex(pose, x, y, z).setColor(color);
            buffer.addVertex(pose, x, y, z).setColor(color);
            buffer.addVertex(pose, x2, y2, z).setColor(edge);
            buffer.addVertex(pose, x1, y1, z).setColor(edge);
            buffer.addVertex(pose, x, y, z).setColor(color);
        }
    }

    /**
     * Per-frame copy of what submit needs, filled by extractRenderState; the defaults hold only
     * until the first extraction.
     */
    public static final class State extends BlockEntityRenderState {
        public Direction facing = Direction.NORTH;
        public ObeliskKind kind = ObeliskKind.HAMMER;
        public float shine;
    }
}
