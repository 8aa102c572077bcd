// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext: only the members the game calls.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** The biome a biome selector is asked about. */
@FunctionalInterface
public interface BiomeSelectionContext {

    ResourceKey<Biome> getBiomeKey();
}
