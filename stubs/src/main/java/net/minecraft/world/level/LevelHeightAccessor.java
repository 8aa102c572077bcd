// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The vertical extent of a level: its lowest block y and its height in blocks. */
public interface LevelHeightAccessor {

    int getHeight();

    int getMinY();

    /** The highest block y inside the level. */
    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default int getMinSectionY() {
        return getMinY() >> 4;
    }

    default int getMaxSectionY() {
        return getMaxY() >> 4;
    }

    default int getSectionsCount() {
        return getMaxSectionY() - getMinSectionY() + 1;
    }

    default boolean isOutsideBuildHeight(final BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(final int y) {
        return y < getMinY() || y > getMaxY();
    }
}
