// Stand-in for Minecraft's net.minecraft.world.level.BlockAndLightGetter: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Blocks together with their light: a level, or a client's copy of part of one. */
public interface BlockAndLightGetter extends BlockGetter {

    LevelLightEngine getLightEngine();

    /** The light of one kind at {@code pos}, 0 to 15. */
    default int getBrightness(final LightLayer layer, final BlockPos pos) {
        return getLightEngine().getLayerListener(layer).getLightValue(pos);
    }

    /** The brighter of block light and sky light dimmed by {@code darkening}. */
    default int getRawBrightness(final BlockPos pos, final int darkening) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - darkening, getBrightness(LightLayer.BLOCK, pos));
    }
}
