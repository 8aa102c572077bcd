// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: only the members the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/** A biome's climate; the stand-in's biomes ({@link Biomes}) differ only in temperature. */
public final class Biome {

    private final float baseTemperature;

    public Biome(final float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return this.baseTemperature;
    }

    /** What falls at a position when it rains: snow where the biome is cold enough, else rain. */
    public Precipitation getPrecipitationAt(final BlockPos pos, final int seaLevel) {
        // Never NONE; ignores pos and height, unlike the game.
        return this.baseTemperature < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    /** What a biome's weather brings down. */
    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
