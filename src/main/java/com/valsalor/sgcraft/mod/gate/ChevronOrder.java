package com.valsalor.sgcraft.mod.gate;

/**
 * The order chevrons lock during a dial: 5, 6, 7, 1, 2, 3, 8 and 0, as far as the gate has them, with the
 * last symbol always locking on the top chevron.
 */
public final class ChevronOrder {

    public static final int TOP = 4;
    public static final int POSITIONS = 9;

    private static final int[] ORDER = {5, 6, 7, 1, 2, 3, 8, 0};

    private ChevronOrder() {
    }

    /** The first chevron a gate has: 0 for a gate of more than seven chevrons, 1 otherwise. */
    public static int first(final int chevrons) {
        return chevrons > 7 ? 0 : 1;
    }

    /**
     * The chevron each symbol of a {@code symbols}-long address locks on; the last symbol always
     * locks on the top chevron (4).
     */
    public static int[] positions(final int chevrons, final int symbols) {
        // A negative length yields an empty array rather than throwing.
        final int[] positions = new int[Math.max(0, symbols)];
        if (symbols <= 0) {
            return positions;
        }
        final int first = first(chevrons);
        int next = 0;
        for (final int position : ORDER) {
            // One slot is kept back so the final symbol lands on the top chevron; e.g. 9 chevrons,
            // 7 symbols gives 5, 6, 7, 1, 2, 3, 4.
            if (next == symbols - 1) {
                // The top chevron is the last symbol
                break;
            }
            // Skips chevrons the gate lacks: a seven-chevron gate has 1 to 7, so 8 and 0 are
            // passed over.
            if (position >= first && position < first + chevrons) {
                positions[next++] = position;
            }
        }
        // Fills the rest with the top chevron, so symbols beyond the gate's chevrons all lock at
        // 4.
        while (next < symbols) {
            positions[next++] = TOP;
        }
        return positions;
    }

    /** Which of a gate's {@code chevrons} are lit once {@code locked} symbols of the {@code symbols}-long address are. */
    public static boolean[] locked(final int chevrons, final int symbols, final int locked) {
        final boolean[] lit = new boolean[POSITIONS];
        final int[] positions = positions(chevrons, symbols);
        // Locking more symbols than the address holds lights no more than every position.
        for (int i = 0; i < Math.min(locked, positions.length); i++) {
            lit[positions[i]] = true;
        }
        return lit;
    }

    /** The angle of a chevron on the ring, with the top being 90° and each chevron 40° around. */
    public static double angle(final int position) {
        // Position 4 gives 90°, position 5 gives 50°, position 3 gives 130°.
        return 90.0 - (position - TOP) * ChevronSpacing.STANDARD;
    }
}
