package com.valsalor.sgcraft.mod.client.rings;

import com.valsalor.sgcraft.mod.rings.RingPayloads;

/**
 * <p>Records the latest held state sent by the server and expires it locally
 * once it has been held longer than {@link #LONGEST_HOLD} milliseconds.</p>
 */
public final class RingHoldInput {

    private static final long LONGEST_HOLD = 30_000L;

    private static long heldSince;

    private RingHoldInput() {
    }

    public static void handle(final RingPayloads.Hold packet) {
        // Each packet replaces the previous state; a release clears it at once.
        heldSince = packet.held() ? System.currentTimeMillis() : 0L;
    }

    public static boolean held() {
        // A zero timestamp means not held, so an expired hold is cleared here and later calls skip
        // the time check.
        if (heldSince != 0L && System.currentTimeMillis() - heldSince > LONGEST_HOLD) {
            heldSince = 0L;
        }
        return heldSince != 0L;
    }

    public static void disconnected() {
        heldSince = 0L;
    }
}
