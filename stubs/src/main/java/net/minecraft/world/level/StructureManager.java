// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: the type structure pieces receive.
package net.minecraft.world.level;

/**
 * What structure pieces ask about the structures around them while they place blocks. The mod's
 * pieces never ask, so the stand-in only carries the type.
 */
public class StructureManager {
}
