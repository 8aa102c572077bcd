// Stand-in for Fabric API's net.fabricmc.fabric.api.biome.v1.BiomeModifications: only the members the mod calls.
package net.fabricmc.fabric.api.biome.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Changes mods make to biomes; the world generation stand-in reads them from {@link #addedFeatures()}. */
public final class BiomeModifications {

    private static final List<AddedFeature> FEATURES = new CopyOnWriteArrayList<>();

    private BiomeModifications() {
    }

    /** Adds a placed feature, read from data by its key, to the given step of every selected biome. */
    public static void addFeature(final Predicate<BiomeSelectionContext> selector, final GenerationStep.Decoration step,
                                  final ResourceKey<PlacedFeature> placedFeatureKey) {
        FEATURES.add(new AddedFeature(selector, step, placedFeatureKey));
    }

    /** Stand-in plumbing: every feature added so far, in the order added. */
    public static List<AddedFeature> addedFeatures() {
        return List.copyOf(FEATURES);
    }

    /** One {@link #addFeature} call. */
    public record AddedFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
                               ResourceKey<PlacedFeature> feature) {
    }
}
