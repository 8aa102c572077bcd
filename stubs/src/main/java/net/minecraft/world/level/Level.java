// Stand-in for Minecraft's net.minecraft.world.level.Level: only the members the mod calls.
package net.minecraft.world.level;

/** A world. */
public abstract class Level {
}
