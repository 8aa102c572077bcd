// Stand-in for Minecraft's com.mojang.renderpearl.api.buffers.GpuBuffer: only the members the mod calls.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A buffer's label and size. Its bytes live in host memory, made on first use, so writes
 * and mapped reads work; nothing reaches a device.
 */
public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final long size;
    private ByteBuffer data;

    public GpuBuffer(final String label, final long size) {
        this.label = label;
        this.size = size;
    }

    public long size() {
        return this.size;
    }

    /** The host copy of the contents, zero until written. */
    public ByteBuffer data() {
        if (this.data == null) {
            this.data = ByteBuffer.allocate(Math.toIntExact(this.size)).order(ByteOrder.LITTLE_ENDIAN);
        }
        return this.data;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0L, this.size);
    }

    public GpuBufferSlice slice(final long offset, final long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    /** Maps the whole buffer for reading and/or writing. */
    public GpuBufferSlice.MappedView map(final boolean read, final boolean write) {
        return slice().map(read, write);
    }

    @Override
    public void close() {
        this.data = null;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + this.label + " " + this.size + " bytes]";
    }
}
