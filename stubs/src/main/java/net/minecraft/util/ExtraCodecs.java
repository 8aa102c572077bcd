// Stand-in for Minecraft's net.minecraft.util.ExtraCodecs: only the members the mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** Codecs the game adds to the serialization library. */
public final class ExtraCodecs {

    public static final Codec<Integer> NON_NEGATIVE_INT = intRange(0, Integer.MAX_VALUE, "Value must be non-negative");

    private ExtraCodecs() {
    }

    private static Codec<Integer> intRange(final int min, final int max, final String message) {
        return Codec.INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> message + ": " + value));
    }
}
