// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: only the members the mod calls.
package net.minecraft.world.level.biome;

/** A biome's climate; the stand-in's biomes ({@link Biomes}) differ only in temperature. */
public final class Biome {

    private final float baseTemperature;

    public Biome(final float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return this.baseTemperature;
    }
}
