// Stand-in for Minecraft's net.minecraft.util.valueproviders.UniformInt: only the members the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** An int picked evenly from a closed range. */
public final class UniformInt extends IntProvider {

    private final int min;
    private final int max;

    private UniformInt(final int min, final int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(final int min, final int max) {
        return new UniformInt(min, max);
    }

    @Override
    public int sample(final RandomSource random) {
        return random.nextIntBetweenInclusive(this.min, this.max);
    }
}
