package com.valsalor.sgcraft.mod.address;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secret order of a world's cells: a cell's position scrambled by a keyed permutation. The permutation
 * is a balanced Feistel network with HMAC-SHA256 rounds, applied again until the result lands inside the
 * cells that exist, which keeps it a permutation of just those cells.
 */
public final class SecretOrder {

    /** The bytes a key is made of. */
    public static final int KEY_BYTES = 32;

    private static final String ALGORITHM = "HmacSHA256";
    private static final int ROUNDS = 8;

    private final byte[] key;
    private final ThreadLocal<Mac> mac;

    /** A keyed order. Two keys give two unrelated arrangements. */
    public SecretOrder(byte[] key) {
        // The key must be exactly 32 bytes. Any other length is rejected before a Mac is built.
        if (key.length != KEY_BYTES) {
            throw new IllegalArgumentException("A key has " + KEY_BYTES + " bytes, not " + key.length);
        }
        // The key is cloned so that changes to the caller's array do not change the order or break
        // equals.
        this.key = key.clone();
        SecretKeySpec spec = new SecretKeySpec(this.key, ALGORITHM);
        // Mac objects are not thread safe, so each thread gets its own, all made from the same
        // key.
        this.mac = ThreadLocal.withInitial(() -> {
            try {
                Mac made = Mac.getInstance(ALGORITHM);
                made.init(spec);
                return made;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(ALGORITHM + " is missing", e);
            }
        });
    }

    /** The position a cell takes when scrambled. */
    public long scramble(long cell, long codes) {
        long value = cell;
        // This is cycle walking: a result at or past codes is shuffled again until it lands below
        // codes. A start value below codes always ends there.
        do {
            value = shuffle(value, codes, true);
        } while (value >= codes);
        return value;
    }

    /** The cell whose scrambled position this is. */
    public long unscramble(long code, long codes) {
        long value = code;
        do {
            value = shuffle(value, codes, false);
        } while (value >= codes);
        return value;
    }

    /** One pass of the Feistel network, forward or back, over values split into two halves of equal bits. */
    private long shuffle(long value, long codes, boolean forward) {
        // At least 2 bits, so each half has at least one bit. For example, codes 1000 needs 10
        // bits, which gives halves of 5 bits and 1024 values.
        int bits = Math.max(2, 64 - Long.numberOfLeadingZeros(codes - 1));
        // An odd bit count is rounded up, so the domain can be up to four times codes, which adds
        // more walking steps.
        int half = (bits + 1) / 2;
        long mask = (1L << half) - 1;
        long left = (value >>> half) & mask;
        long right = value & mask;
        for (int i = 0; i < ROUNDS; i++) {
            if (forward) {
                long next = left ^ (round(codes, i, right) & mask);
                left = right;
                right = next;
            } else {
                // This undoes the forward rounds in reverse order, using the same round function.
                long previous = right ^ (round(codes, ROUNDS - 1 - i, left) & mask);
                right = left;
                left = previous;
            }
        }
        return (left << half) | right;
    }

    /** The round function: a keyed hash of the code count, the round number and the half. */
    private long round(long codes, int round, long half) {
        Mac hash = this.mac.get();
        // Codes is part of the hash input, so orders over different cell counts are unrelated.
        byte[] input = ByteBuffer.allocate(17).putLong(codes).put((byte) round).putLong(half).array();
        return ByteBuffer.wrap(hash.doFinal(input)).getLong();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SecretOrder order && Arrays.equals(this.key, order.key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.key);
    }
}
