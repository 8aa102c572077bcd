// Stand-in for Minecraft's net.minecraft.util.LightCoordsUtil: only the members the mod and the stand-in use.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.LightLayer;

/** Packs block and sky light (0 to 15 each) into one int, as vertices and render states carry them. */
public final class LightCoordsUtil {

    private LightCoordsUtil() {
    }

    /** Block light in bits 4 to 7, sky light in bits 20 to 23. */
    public static int pack(final int block, final int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(final int packed) {
        return packed >>> 4 & 0xF;
    }

    public static int sky(final int packed) {
        return packed >>> 20 & 0xF;
    }

    /** The packed light with its block light replaced. */
    public static int withBlock(final int packed, final int block) {
        return packed & 0xFFFF0000 | block << 4;
    }

    /** The packed light a thing at {@code pos} is drawn with. */
    public static int getLightCoords(final BlockAndLightGetter level, final BlockPos pos) {
        return pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }
}
