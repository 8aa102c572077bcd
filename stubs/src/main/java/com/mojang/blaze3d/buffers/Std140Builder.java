// Stand-in for Minecraft's com.mojang.blaze3d.buffers.Std140Builder: only the members the mod calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Vector4fc;
import org.lwjgl.system.MemoryStack;

/** Writes uniform values into a buffer with the std140 layout's alignment. */
public final class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(final ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.nativeOrder());
        this.start = buffer.position();
    }

    /** Writes into {@code buffer} from its current position. */
    public static Std140Builder intoBuffer(final ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    /** Writes into {@code size} zeroed bytes on the stack. */
    public static Std140Builder onStack(final MemoryStack stack, final int size) {
        return new Std140Builder(stack.calloc(size));
    }

    public Std140Builder putFloat(final float value) {
        align(4);
        this.buffer.putFloat(value);
        return this;
    }

    public Std140Builder putVec4(final Vector4fc value) {
        align(16);
        this.buffer.putFloat(value.x()).putFloat(value.y()).putFloat(value.z()).putFloat(value.w());
        return this;
    }

    /** An ivec3 takes the alignment of a vec4 but only three slots, so a float may follow in the fourth. */
    public Std140Builder putIVec3(final int x, final int y, final int z) {
        align(16);
        this.buffer.putInt(x).putInt(y).putInt(z);
        return this;
    }

    /** The written bytes, from the start to the current position. */
    public ByteBuffer get() {
        return this.buffer.flip().position(this.start);
    }

    private void align(final int alignment) {
        final int offset = this.buffer.position() - this.start;
        this.buffer.position(this.start + (offset + alignment - 1) / alignment * alignment);
    }
}
