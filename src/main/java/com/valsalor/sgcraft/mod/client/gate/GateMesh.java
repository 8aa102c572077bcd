package com.valsalor.sgcraft.mod.client.gate;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/**
 * A gate's triangle mesh uploaded once into a GPU vertex buffer, so it can be drawn
 * with a single call.
 */
public final class GateMesh {
    /** Position, UV and a packed normal. */
    public static final VertexFormat FORMAT = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("Normal", GpuFormat.RGBA8_SNORM)
            .build();

    /** Meshes keyed by the identity of their triangle array; each array is uploaded once. */
    private static final Map<float[], GateMesh> MESHES = new IdentityHashMap<>();

    private final @Nullable GpuBuffer buffer;
    private final int vertices;

    private GateMesh(final @Nullable GpuBuffer buffer, final int vertices) {
        this.buffer = buffer;
        this.vertices = vertices;
    }

    public static GateMesh of(final float[] triangles) {
        return MESHES.computeIfAbsent(triangles, GateMesh::upload);
    }

    private static GateMesh upload(final float[] triangles) {
        // Three vertices per 24 floats, rounded down; a trailing part-triangle isn't counted, and
        // the loop below doesn't write its vertices.
        final int vertices = triangles.length / 24 * 3;
        // An empty mesh gets no GPU buffer, so buffer() returns null and callers have to check for
        // it.
        if (vertices == 0) {
            return new GateMesh(null, 0);
        }

        final ByteBuffer data = MemoryUtil.memAlloc(vertices * FORMAT.getVertexSize());
        try {
            // Packs each eight-float vertex as position, UV and three normal bytes, plus a padding
            // byte to fill the RGBA8 slot.
            for (int c = 0; c < vertices * 8; c += 8) {
                data.putFloat(triangles[c]).putFloat(triangles[c + 1]).putFloat(triangles[c + 2])
                        .putFloat(triangles[c + 3]).putFloat(triangles[c + 4])
                        .put(normal(triangles[c + 5])).put(normal(triangles[c + 6])).put(normal(triangles[c + 7]))
                        .put((byte) 0);
            }
            data.flip();

            return new GateMesh(RenderSystem.getDevice().createBuffer(() -> "SGCraft gate mesh", 32, data), vertices);
        } finally {
            // The staging memory is freed whether or not the upload succeeds.
            MemoryUtil.memFree(data);
        }
    }

    private static byte normal(final float n) {
        // Clamps to [-1, 1] and scales to a signed byte; 0.5 becomes 64 and -2 becomes -127.
        return (byte) Math.round(Math.max(-1, Math.min(1, n)) * 127);
    }

    public @Nullable GpuBuffer buffer() {
        return this.buffer;
    }

    public int vertices() {
        return this.vertices;
    }
}
