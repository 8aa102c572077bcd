// Stand-in for Minecraft's com.mojang.blaze3d.vertex.ByteBufferBuilder: only the members the mod calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/**
 * Scratch memory that builders write meshes and index buffers into. The stand-in's builders size
 * their own results, so this only hands out the buffers they make.
 */
public final class ByteBufferBuilder implements AutoCloseable {

    /** Starts with room for {@code capacity} bytes; the room grows as writers need. */
    public ByteBufferBuilder(final int capacity) {
    }

    public static ByteBufferBuilder exactlySized(final int size) {
        return new ByteBufferBuilder(size);
    }

    /**
     * Frees nothing, unlike the game's builder, which frees native memory.
     */
    @Override
    public void close() {
    }

    /** What one writer built, valid until closed. */
    public static final class Result implements AutoCloseable {
        private final ByteBuffer byteBuffer;

        Result(final ByteBuffer byteBuffer) {
            this.byteBuffer = byteBuffer;
        }

        public ByteBuffer byteBuffer() {
            return this.byteBuffer;
        }

        @Override
        public void close() {
        }
    }
}
