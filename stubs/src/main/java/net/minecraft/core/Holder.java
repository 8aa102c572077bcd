// Stand-in for Minecraft's net.minecraft.core.Holder: only the members the mod calls.
package net.minecraft.core;

/** A reference to a registered value. */
public interface Holder<T> {

    T value();
}
