// Stand-in for Minecraft's net.minecraft.core.Registry: only the members the mod calls.
package net.minecraft.core;

/** A registry of game objects by id. */
public interface Registry<T> {
}
