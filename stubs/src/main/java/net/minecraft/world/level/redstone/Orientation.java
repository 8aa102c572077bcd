// Stand-in for Minecraft's net.minecraft.world.level.redstone.Orientation: the type neighbour updates carry.
package net.minecraft.world.level.redstone;

/**
 * Which way an update travelled, for redstone that cares. The stand-in's neighbour updates carry
 * none (null, as the game allows), so the type holds nothing.
 */
public final class Orientation {

    private Orientation() {
    }
}
