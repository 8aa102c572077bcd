// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProvider: only the members the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** Gives an int, e.g. a random one in a range. */
public abstract class IntProvider {

    public abstract int sample(RandomSource random);
}
