// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags: only the members the mod calls.
package net.minecraft.world.flag;

/** The game's feature flag sets. */
public final class FeatureFlags {

    /** What the plain game has enabled. */
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
