package com.valsalor.sgcraft.mod.gate;

import net.minecraft.util.RandomSource;

/**
 * The rippling surface of an event horizon, simulated as a damped wave on a polar grid of rings and spokes,
 * with a small random disturbance added every tick.
 *
 * <p>Spokes {@code 0} and {@code SPOKES + 1} are copies of spokes {@code SPOKES} and {@code 1}; copying them
 * across every tick is what connects the first spoke to the last.</p>
 */
public final class EventHorizon {

    public static final int RINGS = 5;
    public static final int SPOKES = 32;

    public static final double BAND = 0.4;

    /** The square of the wave speed. */
    private static final double WAVE_SPEED_SQ = 0.03;
    private static final double DAMPING = 0.95;
    /** The strength of the random disturbance added each tick. */
    private static final double RANDOM_IMPULSE = 0.05;
    /** The velocity given to the inner rings when the horizon opens. */
    private static final double OPENING_IMPULSE = 1.3;
    private static final double OPENING_SPREAD = 0.25;
    private static final double CLOSING_IMPULSE = 0.25;

    /**
     * Two extra spokes hold the seam copies, and ring 0 is the centre; ring RINGS is never updated
     * and holds the rim at zero.
     */
    private final double[][] position = new double[SPOKES + 2][RINGS + 1];
    private final double[][] velocity = new double[SPOKES + 2][RINGS + 1];
    /** The mesh as it was last tick, for interpolating between ticks. */
    private final double[][] previous = new double[SPOKES + 2][RINGS + 1];

    /** Gives the two innermost rings a push as the horizon opens. */
    public void open(final RandomSource random) {
        for (int j = 1; j <= SPOKES; j++) {
            this.velocity[j][0] = OPENING_IMPULSE;
            // Only ring 1 is randomised; the centre gets a uniform push.
            this.velocity[j][1] = OPENING_IMPULSE + OPENING_SPREAD * random.nextGaussian();
        }
    }

    public void close(final RandomSource random) {
        for (int j = 1; j <= SPOKES; j++) {
            // Rings 1 to RINGS-1 are the moving interior.
            for (int i = 1; i < RINGS; i++) {
                this.velocity[j][i] += CLOSING_IMPULSE * random.nextGaussian();
            }
        }
    }

    public void tick(final RandomSource random) {
        for (int j = 0; j < this.position.length; j++) {
            // Snapshotted before any change so offset interpolates from a full tick.
            System.arraycopy(this.position[j], 0, this.previous[j], 0, this.position[j].length);
        }

        final int spoke = 1 + random.nextInt(SPOKES);
        // Never disturbs the centre or the rim.
        final int ring = 1 + random.nextInt(RINGS - 1);
        this.velocity[spoke][ring] += RANDOM_IMPULSE * random.nextGaussian();

        // The seam has to be current before neighbours are read across it.
        this.wrap();

        final double[][] u = this.position;
        for (int j = 1; j <= SPOKES; j++) {
            for (int i = 1; i < RINGS; i++) {
                // The radial part of the Laplacian in polar coordinates
                final double radial = u[j][i + 1] - 2 * u[j][i] + u[j][i - 1] + 0.5 * (u[j][i + 1] - u[j][i - 1]) / i;
                // The angular part, scaled by the square of the ring's radius
                final double around = (u[j + 1][i] - 2 * u[j][i] + u[j - 1][i]) / (i * i);
                // Every velocity is updated before any position moves, so each cell reads its
                // neighbours' old heights.
                this.velocity[j][i] = DAMPING * this.velocity[j][i] + WAVE_SPEED_SQ * (radial + around);
            }
        }
        for (int j = 1; j <= SPOKES; j++) {
            for (int i = 1; i < RINGS; i++) {
                u[j][i] += this.velocity[j][i];
            }
        }
        // The centre takes the average of the innermost ring
        double center = 0;
        for (int j = 1; j <= SPOKES; j++) {
            center += u[j][1];
        }
        center /= SPOKES;
        for (int j = 1; j <= SPOKES; j++) {
            // Writing one value to every spoke keeps the centre a single point.
            u[j][0] = center;
        }

        // Copies the updated edges across again so the next reader sees a wrapped grid.
        this.wrap();
    }

    /** Copies the edge spokes across the seam so the grid wraps round. */
    private void wrap() {
        for (final double[][] grid : new double[][][]{this.position, this.velocity}) {
            System.arraycopy(grid[SPOKES], 0, grid[0], 0, grid[0].length);
            System.arraycopy(grid[1], 0, grid[SPOKES + 1], 0, grid[0].length);
        }
    }

    /** The height of a point, interpolated between the last tick and this one; spoke 0 is the same as the last spoke. */
    public double offset(final int spoke, final int ring, final float partialTick) {
        // Spoke 0 reads the last spoke, so callers may pass 0 to SPOKES.
        final int j = spoke == 0 ? SPOKES : spoke;
        return this.previous[j][ring] + (this.position[j][ring] - this.previous[j][ring]) * partialTick;
    }
}
