// Stand-in for Minecraft's net.minecraft.world.level.ColorResolver: only the members the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

/** Picks a tint, such as grass or water colour, from the biome at a column. */
@FunctionalInterface
public interface ColorResolver {

    int getColor(Biome biome, double x, double z);
}
