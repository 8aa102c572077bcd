// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: only the members the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.DynamicGpuData;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.jspecify.annotations.Nullable;

/**
 * The render thread's shared GPU state: the device, the current shader uniforms and matrices, and
 * the shared buffers. The stand-in keeps the values as they are set; nothing is drawn.
 */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicGpuData DYNAMIC_UNIFORMS = new DynamicGpuData();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static @Nullable GpuBufferSlice shaderFog;
    private static @Nullable GpuBuffer globalSettings;
    private static @Nullable GpuBufferSlice shaderLights;
    private static @Nullable GpuBufferSlice projection;
    private static @Nullable ProjectionType projectionType;
    private static @Nullable GpuBufferSlice savedProjection;
    private static @Nullable ProjectionType savedProjectionType;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static CompiledRenderPipeline getCompiledPipeline(final RenderPipeline pipeline) {
        return new CompiledRenderPipeline(pipeline);
    }

    /** The compiled pipeline, or null when it fails to compile; the stand-in's never fail. */
    public static @Nullable CompiledRenderPipeline getCompiledPipelineNullable(final RenderPipeline pipeline) {
        return getCompiledPipeline(pipeline);
    }

    public static DynamicGpuData getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    /** The shared index buffer that draws vertices of {@code topology} in order. */
    public static AutoStorageIndexBuffer getSequentialBuffer(final PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, key -> new AutoStorageIndexBuffer());
    }

    /** Binds the projection, fog, globals and lights to the pass. */
    public static void bindDefaultUniforms(final RenderPass pass) {
        if (projection != null) {
            pass.setUniform("Projection", projection);
        }
        if (shaderFog != null) {
            pass.setUniform("Fog", shaderFog);
        }
        if (globalSettings != null) {
            pass.setUniform("Globals", globalSettings.slice());
        }
        if (shaderLights != null) {
            pass.setUniform("Lighting", shaderLights);
        }
    }

    public static @Nullable GpuBufferSlice getShaderFog() {
        return shaderFog;
    }

    public static void setShaderFog(final GpuBufferSlice fog) {
        shaderFog = fog;
    }

    public static @Nullable GpuBuffer getGlobalSettingsUniform() {
        return globalSettings;
    }

    public static void setGlobalSettingsUniform(final GpuBuffer globals) {
        globalSettings = globals;
    }

    public static @Nullable GpuBufferSlice getShaderLights() {
        return shaderLights;
    }

    public static void setShaderLights(final GpuBufferSlice lights) {
        shaderLights = lights;
    }

    public static void setProjectionMatrix(final GpuBufferSlice matrix, final ProjectionType type) {
        projection = matrix;
        projectionType = type;
    }

    public static void backupProjectionMatrix() {
        savedProjection = projection;
        savedProjectionType = projectionType;
    }

    public static void restoreProjectionMatrix() {
        projection = savedProjection;
        projectionType = savedProjectionType;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }

    /** An index buffer of sequential indices, grown to the largest count asked for. */
    public static final class AutoStorageIndexBuffer {
        private int indexCount;
        private @Nullable GpuBuffer buffer;

        private AutoStorageIndexBuffer() {
        }

        /** The buffer as large as it was last grown; made on first use. */
        public GpuBuffer getBuffer() {
            return getBuffer(this.indexCount);
        }

        /** The buffer, grown to hold at least {@code indexCount} indices. */
        public GpuBuffer getBuffer(final int indexCount) {
            if (this.buffer == null || indexCount > this.indexCount) {
                if (this.buffer != null) {
                    this.buffer.close();
                }
                this.indexCount = Math.max(indexCount, this.indexCount);
                // No index pattern is written here, unlike the game's buffer, which fills it with
                // sequential indices.
                this.buffer = RenderSystem.getDevice().createBuffer(() -> "Auto Storage index buffer", 64, (long) this.indexCount * Integer.BYTES);
            }
            return this.buffer;
        }

        public VertexFormat.IndexType type() {
            // Always INT here; the game's buffer uses SHORT until the count needs INT.
            return VertexFormat.IndexType.INT;
        }
    }
}
