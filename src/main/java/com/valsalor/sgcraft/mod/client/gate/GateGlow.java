/*
 * Builds three additive glow render types on one shared pipeline snippet, with an
 * order-independent-transparency variant, and batches glow quads for them. A caller takes a mesh's
 * box from bounds(), feeds it or explicit points into a Glows batch through around() or add(),
 * then hands the batch to submit() with one of the render types. The collector then calls
 * render(), which writes four vertices per glow. The batch's state lives between clear() and that
 * render call, so the order is clear, add, submit. prepare() only compiles the pipelines early.
 */
package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.mixin.client.RenderTypeInvoker;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * The stargate's glows: halo, horizon and shield render types, drawn additively with
 * an alpha cutout.
 */
public final class GateGlow {
    /**
     * Each texture backs exactly one render type below; the shield type samples PLAIN.
     */
    private static final Identifier HALO = SGCraft.id("textures/gate/glow.png");
    private static final Identifier HORIZON = SGCraft.id("textures/gate/horizon_glow.png");
    private static final Identifier PLAIN = SGCraft.id("textures/gate/shield.png");

    /**
     * Entity vertex shader with the gate glow fragment shader, emissive, unculled and
     * alpha-cut at 0.1.
     */
    private static final RenderPipeline.Snippet SNIPPET =
            RenderPipeline.builder()
                    .withBindGroupLayout(BindGroupLayouts.GLOBALS)
                    .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                    .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                    .withBindGroupLayout(BindGroupLayouts.FOG)
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                    .withVertexShader("core/entity")
                    .withFragmentShader(SGCraft.id("core/gate_glow"))
                    .withShaderDefine("ALPHA_CUTOUT", 0.1F)
                    .withShaderDefine("EMISSIVE")
                    .withShaderDefine("NO_OVERLAY")
                    .withShaderDefine("NO_CARDINAL_LIGHTING")
                    .withShaderDefine("APPLY_TEXTURE_MATRIX")
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .buildSnippet();

    /** Additive blending; depth-tested but never written. */
    private static final RenderPipeline PIPELINE =
            RenderPipeline.builder(SNIPPET)
                    .withLocation(SGCraft.id("pipeline/gate_glow"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build();

    /** The order-independent transparency variant, also additive. */
    private static final OitPipelineSet OIT =
            OitPipelineSet.builder("sgcraft_gate_glow",
                    RenderPipeline.builder(SNIPPET).withShaderDefine("OIT_ADDITIVE")).build();

    /**
     * The halo and horizon types share the pipeline and OIT set and differ only in name and
     * texture.
     */
    public static final RenderType HALO_TYPE = type("sgcraft_gate_glow", HALO);
    public static final RenderType HORIZON_TYPE = type("sgcraft_horizon_glow", HORIZON);

    /** The shield's face, drawn with the shield texture. */
    public static final RenderType SHIELD_TYPE = type("sgcraft_shield", PLAIN);

    /** Bounding boxes cached per triangle array, keyed by identity. */
    private static final Map<float[], float[]> BOUNDS = new IdentityHashMap<>();

    private GateGlow() {
    }

    private static RenderType type(final String name, final Identifier texture) {
        // Binds the texture to Sampler0 and sets a zero offset texture transform, which feeds the
        // texture matrix the snippet's APPLY_TEXTURE_MATRIX define applies, so UVs come through
        // unshifted.
        return RenderTypeInvoker.sgcraft$create(name,
                RenderSetup.builder(PIPELINE)
                        .setOitPipelines(OIT)
                        .withTexture("Sampler0", texture)
                        .setTextureTransform(new TextureTransform.OffsetTextureTransform(0, 0))
                        .useLightmap()
                        .useOverlay()
                        .sortOnUpload()
                        .createRenderSetup());
    }

    /** Compiles the glow pipelines ahead of their first use. */
    public static void prepare() {
        // The returned pipelines are discarded; the calls only make each of the four pipelines
        // compile now instead of on the first frame that draws a glow.
        RenderSystem.getCompiledPipelineNullable(PIPELINE);
        RenderSystem.getCompiledPipelineNullable(OIT.depthBoundsPipeline());
        RenderSystem.getCompiledPipelineNullable(OIT.transmittancePipeline());
        RenderSystem.getCompiledPipelineNullable(OIT.accumulatePipeline());
    }

    /**
     * The box {minX, minY, minZ, maxX, maxY, maxZ} around the positions of a vertex array
     * with eight floats per vertex.
     */
    public static float[] bounds(final float[] triangles) {
        // The cache is keyed by array identity, so an equal but distinct array is scanned again,
        // and changing an array's contents after its first call leaves its old box cached. For
        // example, vertices at (1, 2, 3) and (-1, 0, 5) give {-1, 0, 3, 1, 2, 5}.
        return BOUNDS.computeIfAbsent(triangles, key -> {
            // Minimums start at the largest float and maximums at its negative, so the first
            // vertex sets both; an empty array returns this box unchanged, with each minimum above
            // its maximum.
            final float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                    -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            // Steps one vertex of eight floats at a time, reading only its first three floats as
            // the position.
            for (int c = 0; c < triangles.length; c += 8) {
                for (int axis = 0; axis < 3; axis++) {
                    box[axis] = Math.min(box[axis], triangles[c + axis]);
                    box[3 + axis] = Math.max(box[3 + axis], triangles[c + axis]);
                }
            }
            return box;
        });
    }

    /**
     * A node's glows, batched: collects up to {@link #MAX} quads and submits them as one
     * custom geometry per render type.
     */
    public static final class Glows implements SubmitNodeCollector.CustomGeometryRenderer {
        /**
         * Caps the glows one batch holds; both arrays are sized from it.
         */
        private static final int MAX = 64;

        /** Distance the glow quads sit off the mesh's front and back faces. */
        private static final double CLEARANCE = 0.02;

        /**
         * Four floats per glow, x, y, z and radius, with the colour of glow g at colors[g].
         */
        private final float[] glows = new float[MAX * 4];
        private final int[] colors = new int[MAX];
        /**
         * Number of valid glows; slots past it hold stale data that render never reads.
         */
        private int count;

        /** Drops all collected glows. */
        public void clear() {
            // Only the count is reset; later adds overwrite the old slots.
            this.count = 0;
        }

        /** Adds one glow quad centred at (x, y, z); ignored once full. */
        public void add(final double x, final double y, final double z, final double radius, final int color) {
            // Glows past MAX are dropped without notice.
            if (this.count >= MAX) {
                return;
            }

            // The third glow (count 2) fills glows[8] to glows[11] and colors[2].
            final int at = this.count * 4;
            this.glows[at] = (float) x;
            this.glows[at + 1] = (float) y;
            this.glows[at + 2] = (float) z;
            this.glows[at + 3] = (float) radius;
            this.colors[this.count++] = color;
        }

        /** A glow centred on a mesh's bounds, rotated by {@code turn} degrees; {@code back} adds one behind it too. */
        public void around(final float[] box, final double turn, final double reach, final int color, final boolean back) {
            // The radius is reach times half the box's larger extent in X or Y. For x from -1 to 3
            // and y from 0 to 2 with reach 1.5, the centre is (1, 1) and the radius is 1.5 * 4 / 2
            // = 3.
            final double cx = (box[0] + box[3]) / 2;
            final double cy = (box[1] + box[4]) / 2;
            final double radius = reach * Math.max(box[3] - box[0], box[4] - box[1]) / 2;
            final double radians = Math.toRadians(turn);
            final double x = cx * Math.cos(radians) - cy * Math.sin(radians);
            // Rotates the centre about the Z axis through the origin; a turn of 90 moves (1, 1) to
            // (-1, 1). Z is left alone.
            final double y = cx * Math.sin(radians) + cy * Math.cos(radians);

            // The front quad sits CLEARANCE beyond the box's largest Z and the back quad CLEARANCE
            // before its smallest Z.
            add(x, y, box[5] + CLEARANCE, radius, color);
            if (back) {
                add(x, y, box[2] - CLEARANCE, radius, color);
            }
        }

        /**
         * Queues nothing for an empty batch. The batch itself is passed as the geometry renderer,
         * so render reads whatever the count and arrays hold when it runs.
         */
        public void submit(final SubmitNodeCollector collector, final PoseStack poseStack, final RenderType type) {
            if (this.count > 0) {
                collector.submitCustomGeometry(poseStack, type, this);
            }
        }

        @Override
        public void render(final PoseStack.Pose pose, final VertexConsumer buffer) {
            // Each glow becomes a square of side 2r in the XY plane at its z. Its corners go
            // counter-clockwise from (-r, -r), matching the QUADS topology, and V = 0 lies on the
            // +Y edge.
            for (int g = 0; g < this.count; g++) {
                final int at = g * 4;
                final float x = this.glows[at];
                final float y = this.glows[at + 1];
                final float z = this.glows[at + 2];
                final float r = this.glows[at + 3];
                corner(pose, buffer, x - r, y - r, z, 0, 1, this.colors[g]);
                corner(pose, buffer, x + r, y - r, z, 1, 1, this.colors[g]);
                corner(pose, buffer, x + r, y + r, z, 1, 0, this.colors[g]);
                corner(pose, buffer, x - r, y + r, z, 0, 0, this.colors[g]);
            }
        }

        private void corner(final PoseStack.Pose pose, final VertexConsumer buffer,
                            final float x, final float y, final float z,
                            final float u, final float v, final int color) {
            // Every corner gets full-bright packed light and a fixed +Z normal, back quads
            // included.
            buffer.addVertex(pose, x, y, z)
                    .setColor(color)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0x00F000F0)
                    .setNormal(pose, 0, 0, 1);
        }
    }
}
