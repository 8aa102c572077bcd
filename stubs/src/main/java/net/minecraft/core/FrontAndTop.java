// Stand-in for Minecraft's net.minecraft.core.FrontAndTop: only the members the mod calls.
package net.minecraft.core;

/** An orientation: the direction a thing faces and the direction its top points. */
public enum FrontAndTop {
    DOWN_EAST, DOWN_NORTH, DOWN_SOUTH, DOWN_WEST, UP_EAST, UP_NORTH, UP_SOUTH, UP_WEST, WEST_UP, EAST_UP, NORTH_UP, SOUTH_UP
}
