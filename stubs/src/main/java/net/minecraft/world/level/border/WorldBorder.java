// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: only the members the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The square a level's players may not leave; the stand-in's border stays at the game's default size around 0, 0. */
public class WorldBorder {

    /** The game's default border width in blocks. */
    private static final double SIZE = 59_999_968.0;

    public boolean isWithinBounds(final BlockPos pos) {
        final double half = SIZE / 2.0;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
