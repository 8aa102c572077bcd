// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet: only the members the mod calls.
package net.minecraft.world.flag;

/** The experimental features a game object needs; the stand-in knows only the vanilla set. */
public final class FeatureFlagSet {

    FeatureFlagSet() {
    }
}
