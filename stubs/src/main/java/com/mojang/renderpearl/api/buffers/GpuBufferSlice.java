// Stand-in for Minecraft's com.mojang.renderpearl.api.buffers.GpuBufferSlice: only the members the mod calls.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A range of a buffer. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {

    /** Maps this range; the view's data reads and writes the buffer's host copy. */
    public MappedView map(final boolean read, final boolean write) {
        return new MappedView(this.buffer.data().slice(Math.toIntExact(this.offset), Math.toIntExact(this.length))
                .order(ByteOrder.LITTLE_ENDIAN));
    }

    /** A mapped range, unmapped by close. */
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
