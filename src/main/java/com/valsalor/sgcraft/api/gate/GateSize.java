package com.valsalor.sgcraft.api.gate;

import java.util.Optional;

/**
 * The size of a gate, given by its radius. The reference is a 5x5 (radius 2).
 */
public record GateSize(int radius) {

    /** The smallest radius a gate may have. */
    public static final int MIN_RADIUS = 2;

    /** The reference 5x5 gate. */
    public static final GateSize STANDARD = new GateSize(MIN_RADIUS);

    /**
     * A radius under 2 throws, so every instance describes a gate at least 5 blocks across.
     */
    public GateSize {
        if (radius < MIN_RADIUS) {
            throw new IllegalArgumentException("A gate's radius is at least " + MIN_RADIUS + ", not " + radius);
        }
    }

    /** The gate of this radius, or empty when radius is under {@link #MIN_RADIUS}. */
    public static Optional<GateSize> of(final int radius) {
        // The non-throwing route for radii that may come from untrusted input.
        return radius < MIN_RADIUS ? Optional.empty() : Optional.of(new GateSize(radius));
    }

    /** The diameter: the blocks across. */
    public int blocksAcross() {
        // The ring plus a centre column: radius 2 gives 5 and radius 3 gives 7.
        return this.radius * 2 + 1;
    }
}
