// Stand-in for Minecraft's net.minecraft.util.RandomSource: only the members the mod calls.
package net.minecraft.util;

import java.util.Random;

/** The game's source of random numbers. */
public interface RandomSource {

    /** A new source with a random seed. */
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    /** A source for one thread's use; the stand-in's sources are all the same kind. */
    static RandomSource createThreadLocalInstance() {
        return create();
    }

    static RandomSource createThreadLocalInstance(final long seed) {
        return create(seed);
    }

    /** A new source with the given seed, backed by {@link Random}. */
    static RandomSource create(final long seed) {
        // Random allows use from several threads. The game's source from create throws when two
        // threads draw from it at once.
        final Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public RandomSource fork() {
                return create(random.nextLong());
            }

            @Override
            public void setSeed(final long newSeed) {
                random.setSeed(newSeed);
            }

            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public int nextInt(final int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }

    /** A new source seeded from this one. */
    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextIntBetweenInclusive(final int min, final int max) {
        return min + nextInt(max - min + 1);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
