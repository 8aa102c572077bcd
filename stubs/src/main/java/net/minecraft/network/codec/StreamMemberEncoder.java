// Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder: only the members the mod calls.
package net.minecraft.network.codec;

/** Writes a value to a buffer, the value first: for a value's own write method. */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {

    void encode(T value, O buffer);
}
