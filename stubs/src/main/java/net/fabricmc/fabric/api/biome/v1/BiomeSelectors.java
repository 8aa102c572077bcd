// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeSelectors: only the members the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.Predicate;

/** Ready-made tests for which biomes a modification applies to. */
public final class BiomeSelectors {

    private BiomeSelectors() {
    }

    /** Every biome. */
    public static Predicate<BiomeSelectionContext> all() {
        return context -> true;
    }
}
