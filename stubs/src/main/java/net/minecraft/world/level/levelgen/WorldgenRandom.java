// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldgenRandom: only the members the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** A random source that world generation reseeds per chunk and per feature, so each chunk's draws are the same every time. */
public class WorldgenRandom implements RandomSource {

    private final RandomSource randomSource;

    public WorldgenRandom(final RandomSource randomSource) {
        this.randomSource = randomSource;
    }

    /**
     * Seeds from the level's seed and a chunk's lowest block corner; returns the seed, which
     * {@link #setFeatureSeed} then varies per feature.
     */
    public long setDecorationSeed(final long levelSeed, final int minChunkBlockX, final int minChunkBlockZ) {
        this.setSeed(levelSeed);
        // Odd factors keep neighbouring chunks from sharing a seed.
        final long xFactor = this.nextLong() | 1L;
        final long zFactor = this.nextLong() | 1L;
        final long seed = (long) minChunkBlockX * xFactor + (long) minChunkBlockZ * zFactor ^ levelSeed;
        this.setSeed(seed);
        return seed;
    }

    /** Seeds for feature {@code index} of decoration step {@code step} in the chunk of {@code decorationSeed}. */
    public void setFeatureSeed(final long decorationSeed, final int index, final int step) {
        this.setSeed(decorationSeed + index + 10000L * step);
    }

    @Override
    public RandomSource fork() {
        return this.randomSource.fork();
    }

    @Override
    public void setSeed(final long seed) {
        this.randomSource.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return this.randomSource.nextInt();
    }

    @Override
    public int nextInt(final int bound) {
        return this.randomSource.nextInt(bound);
    }

    @Override
    public long nextLong() {
        // The game builds nextLong from two 32-bit next(bits) draws; this forwards the call, so
        // its numbers can differ.
        return this.randomSource.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return this.randomSource.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return this.randomSource.nextFloat();
    }

    @Override
    public double nextDouble() {
        return this.randomSource.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return this.randomSource.nextGaussian();
    }
}
