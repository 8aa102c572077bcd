// Stand-in for Minecraft's net.minecraft.world.level.levelgen.GenerationStep: only the members the mod calls.
package net.minecraft.world.level.levelgen;

/** The steps of world generation. */
public final class GenerationStep {

    private GenerationStep() {
    }

    /**
     * The decoration steps in the game's order; a step's ordinal goes into each feature's seed
     * ({@link WorldgenRandom#setFeatureSeed}), so the order matters.
     */
    public enum Decoration {
        RAW_GENERATION,
        LAKES,
        LOCAL_MODIFICATIONS,
        UNDERGROUND_STRUCTURES,
        SURFACE_STRUCTURES,
        STRONGHOLDS,
        UNDERGROUND_ORES,
        UNDERGROUND_DECORATION,
        FLUID_SPRINGS,
        VEGETAL_DECORATION,
        TOP_LAYER_MODIFICATION
    }
}
