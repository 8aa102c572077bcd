// Stand-in for Minecraft's net.minecraft.world.level.levelgen.XoroshiroRandomSource: only the members the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** The game's random numbers for world generation: xoroshiro128++ over a 64-bit seed spread to 128 bits. */
public class XoroshiroRandomSource implements RandomSource {

    // Spread a 64-bit seed into the two state words, as the algorithm's authors advise.
    private static final long SILVER_RATIO = 0x6A09E667F3BCC909L;
    private static final long GOLDEN_RATIO = 0x9E3779B97F4A7C15L;

    private long low;
    private long high;

    public XoroshiroRandomSource(final long seed) {
        this.setSeed(seed);
    }

    private XoroshiroRandomSource(final long low, final long high) {
        this.low = low;
        this.high = high;
        // An all-zero state would only ever give zeros.
        if ((this.low | this.high) == 0L) {
            this.low = GOLDEN_RATIO;
            this.high = SILVER_RATIO;
        }
    }

    private static long mix(long z) {
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        return z ^ z >>> 31;
    }

    @Override
    public RandomSource fork() {
        return new XoroshiroRandomSource(this.nextLong(), this.nextLong());
    }

    @Override
    public void setSeed(final long seed) {
        final long spread = seed ^ SILVER_RATIO;
        this.low = mix(spread);
        this.high = mix(spread + GOLDEN_RATIO);
    }

    @Override
    public long nextLong() {
        final long l = this.low;
        long h = this.high;
        final long result = Long.rotateLeft(l + h, 17) + l;
        h ^= l;
        this.low = Long.rotateLeft(l, 49) ^ h ^ h << 21;
        this.high = Long.rotateLeft(h, 28);
        return result;
    }

    @Override
    public int nextInt() {
        return (int) this.nextLong();
    }

    /** Lemire's method: an unbiased number below {@code bound} from 32 random bits at a time. */
    @Override
    public int nextInt(final int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        long product = (this.nextLong() & 0xFFFFFFFFL) * bound;
        long low = product & 0xFFFFFFFFL;
        if (low < bound) {
            final int threshold = Integer.remainderUnsigned(-bound, bound);
            while (low < threshold) {
                product = (this.nextLong() & 0xFFFFFFFFL) * bound;
                low = product & 0xFFFFFFFFL;
            }
        }
        return (int) (product >>> 32);
    }

    @Override
    public boolean nextBoolean() {
        return (this.nextLong() & 1L) != 0L;
    }

    @Override
    public float nextFloat() {
        return (this.nextLong() >>> 40) * 0x1.0p-24F;
    }

    @Override
    public double nextDouble() {
        return (this.nextLong() >>> 11) * 0x1.0p-53;
    }

    /** Box-Muller from two uniform numbers. */
    @Override
    public double nextGaussian() {
        // The game uses the Marsaglia polar method instead, so these values differ from the
        // game's.
        final double radius = Math.sqrt(-2.0 * Math.log(1.0 - this.nextDouble()));
        return radius * Math.cos(2.0 * Math.PI * this.nextDouble());
    }
}
