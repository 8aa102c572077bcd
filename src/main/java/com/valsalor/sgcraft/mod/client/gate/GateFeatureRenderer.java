/*
 * Each frame runs in a fixed order: beginPrepare clears the per-frame pipeline, transform and
 * texture cache, then prepareGroup fills them, then executeGroup reads them to draw each group.
 * The static submit helpers queue draws from model renderers. A compile failure sets a flag that
 * nothing shown ever resets, so every later group is skipped. The one off-heap constants buffer is
 * reused for every draw and freed in close.
 */
package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/** Draws gate meshes ({@link GateMesh}) with the gate shader.
 *
 * <p>One pipeline for every gate: the model matrix, tint, light and emissive flag go in push constants per draw, the view transform and the
 * lightmap are bound once per group, and the texture is rebound only when it changes. Submits whose texture cannot be found are skipped;
 * if the shader fails to compile, gates are not drawn at all. */
public final class GateFeatureRenderer implements FeatureRenderer<GateFeatureRenderer.Submit> {

    /**
     * One queued draw; featureType routes it back to this renderer through TYPE.
     */
    public record Submit(Matrix4f model, Identifier texture, GateMesh mesh, int color, int light, boolean emissive) implements SubmitNode {
        @Override
        public FeatureRendererType<Submit> featureType() {
            return GateFeatureRenderer.TYPE;
        }
    }

    public static final FeatureRendererType<Submit> TYPE = FeatureRendererType.create("SGCraft gate");

    /** The model matrix, the tint, the packed light and the emissive flag. */
    private static final int CONSTANTS_SIZE = 96;
    /**
     * Byte layout of the push constants: 16 matrix floats fill bytes 0 to 63, four tint floats
     * fill 64 to 79, two light ints fill 80 to 87, and the emissive int fills 88 to 91, padded up
     * to 96.
     */
    private static final int TINT_OFFSET = 64, LIGHT_OFFSET = 80, EMISSIVE_OFFSET = 88;
    private static final RenderPipeline PIPELINE = RenderPipeline.builder()
        .withLocation(SGCraft.id("pipeline/gate"))
        .withVertexShader(SGCraft.id("core/gate"))
        .withFragmentShader(SGCraft.id("core/gate"))
        .withBindGroupLayout(BindGroupLayouts.PROJECTION)
        .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
        .withBindGroupLayout(BindGroupLayouts.FOG)
        .withBindGroupLayout(BindGroupLayouts.LIGHTING)
        .withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER2)
        .withVertexBinding(0, GateMesh.FORMAT)
        .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
        .withDepthStencilState(DepthStencilState.DEFAULT)
        .withColorTargetState(ColorTargetState.DEFAULT)
        .withCull(false)  // both faces are drawn
        .withPushConstantSize(GateFeatureRenderer.CONSTANTS_SIZE)
        .build();

    /**
     * Allocated off-heap and zeroed with memCalloc, so it is not garbage collected and only close
     * releases it.
     */
    private final ByteBuffer constants = MemoryUtil.memCalloc(GateFeatureRenderer.CONSTANTS_SIZE);
    /**
     * The pipeline and transforms are per-frame state, nulled in beginPrepare and set again by the
     * first prepareGroup of the frame.
     */
    private @Nullable CompiledRenderPipeline pipeline;
    private @Nullable GpuBufferSlice transforms;
    /**
     * Textures resolved during prepare, looked up by executeGroup; a texture the manager cannot
     * find is never stored here.
     */
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();
    private boolean failed;

    /** Submits one gate draw; meshes without a buffer are skipped. */
    public static void submit(final SubmitNodeCollector collector, final PoseStack.Pose pose, final Identifier texture, final GateMesh mesh, final int color, final int light) {
        if (mesh.buffer() != null) {
            // The pose matrix is copied because the pose stack keeps being pushed, popped and
            // changed after this call returns.
            ClientPlatform.get().submitSolid(collector, new Submit(new Matrix4f(pose.pose()), texture, mesh, color, light, false));
        }
    }

    /** Submits one emissive gate draw at full brightness. */
    public static void submitEmissive(final SubmitNodeCollector collector, final PoseStack.Pose pose, final Identifier texture, final GateMesh mesh, final int color) {
        if (mesh.buffer() != null) {
            // Full brightness: 15728880 is 0x00F000F0, which pushConstants splits into block light
            // 240 from the low 16 bits and sky light 240 from the high 16 bits.
            ClientPlatform.get().submitSolid(collector, new Submit(new Matrix4f(pose.pose()), texture, mesh, color, 15728880, true));
        }
    }

    @Override
    public void beginPrepare(final FeatureFrameContext context) {
        // Clearing each frame makes prepareGroup write a fresh model-view transform and look the
        // textures up again.
        this.pipeline = null;
        this.transforms = null;
        this.textures.clear();
    }

    @Override
    public void prepareGroup(final FeatureFrameContext context, final List<Submit> submits, final boolean strictlyOrdered) {
        if (this.failed) return;
        if (this.pipeline == null) {
            // Fetched at most once per frame; after a failure the flag stops any further attempt.
            this.pipeline = RenderSystem.getCompiledPipelineNullable(GateFeatureRenderer.PIPELINE);
            if (this.pipeline == null) {
                this.failed = true;
                SGCraft.LOG.error("Couldn't compile the gate shader, so gates won't be drawn");
                return;
            }
        }
        GateGlow.prepare();
        if (this.transforms == null) {
            // one model-view transform for the whole frame
            this.transforms = RenderSystem.getDynamicUniforms().writeTransform(RenderSystem.getModelViewMatrixCopy());
        }
        for (final Submit submit : submits) {
            // computeIfAbsent stores nothing when the lookup returns null, which is how a missing
            // texture reaches the skip in executeGroup.
            this.textures.computeIfAbsent(submit.texture, context.textureManager()::getTexture);
        }
    }

    @Override
    public void executeGroup(final FeatureFrameContext context, @Nullable final OitStage stage, final RenderPass renderPass, final int groupIndex, final List<Submit> submits, final boolean strictlyOrdered) {
        final CompiledRenderPipeline pipeline = this.pipeline;
        final GpuBufferSlice transforms = this.transforms;
        // Reading the fields into locals once keeps the null checks and the later uses on the same
        // values; an empty group returns before the debug group opens.
        if (this.failed || pipeline == null || transforms == null || submits.isEmpty()) return;

        renderPass.pushDebugGroup(() -> "SGCraft gates");
        renderPass.setPipeline(pipeline);
        RenderSystem.bindDefaultUniforms(renderPass);
        renderPass.setUniform("DynamicTransforms", transforms);
        // the lightmap is shared by every gate
        renderPass.setUniform("Sampler2", context.lightmap(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));

        // Starting from null makes the first submit always bind, since equals(null) is false.
        Identifier bound = null;
        for (final Submit submit : submits) {
            if (!submit.texture.equals(bound)) {
                final AbstractTexture texture = this.textures.get(submit.texture);
                // Skipping here, before constants or a draw, leaves the previously bound texture
                // as it was, so a later submit with that texture needs no rebind.
                if (texture == null) continue;  // no texture: skip this submit
                renderPass.setUniform("Sampler0", texture.getTextureView(), texture.getSampler());
                bound = submit.texture;
            }
            this.pushConstants(renderPass, submit);
            final GpuBuffer buffer = submit.mesh.buffer();
            // The buffer is checked again at draw time instead of relying on the check made in
            // submit.
            if (buffer != null) {
                renderPass.setVertexBuffer(0, buffer.slice());
                // One instance of the mesh's vertex count, starting at vertex 0.
                renderPass.draw(submit.mesh.vertices(), 1, 0, 0);
            }
        }
        renderPass.popDebugGroup();
    }

    /** Fills the reused constants buffer: the model matrix, the tint floats, the block and sky light, the emissive flag. */
    private void pushConstants(final RenderPass renderPass, final Submit submit) {
        final int color = submit.color;
        // JOML writes the 16 floats in column-major order at absolute index 0, leaving the buffer
        // position where it was.
        submit.model.get(0, this.constants);
        this.constants
            .putFloat(GateFeatureRenderer.TINT_OFFSET, ARGB.redFloat(color))
            .putFloat(GateFeatureRenderer.TINT_OFFSET + 4, ARGB.greenFloat(color))
            .putFloat(GateFeatureRenderer.TINT_OFFSET + 8, ARGB.blueFloat(color))
            .putFloat(GateFeatureRenderer.TINT_OFFSET + 12, ARGB.alphaFloat(color))
            .putInt(GateFeatureRenderer.LIGHT_OFFSET, submit.light & 0xffff)
            .putInt(GateFeatureRenderer.LIGHT_OFFSET + 4, submit.light >>> 16 & 0xffff)
            .putInt(GateFeatureRenderer.EMISSIVE_OFFSET, submit.emissive ? 1 : 0);
        // The absolute puts never move the position; clear sets position 0 and limit 96 so the
        // whole buffer is pushed.
        this.constants.clear();
        renderPass.pushConstants(this.constants);
    }

    @Override
    public void close() {
        // The constants buffer cannot be used after this call, so no draw may follow close.
        MemoryUtil.memFree(this.constants);
    }
}
