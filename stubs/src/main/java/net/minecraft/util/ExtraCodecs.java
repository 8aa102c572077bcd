// Stand-in for Minecraft's net.minecraft.util.ExtraCodecs: only the members the mod calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** Codecs the game adds to the serialization library. */
public final class ExtraCodecs {

    public static final Codec<Integer> NON_NEGATIVE_INT = intRange(0, Integer.MAX_VALUE, "Value must be non-negative");

    /** Raw JSON, carried over into any format as is. */
    public static final Codec<JsonElement> JSON = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final JsonElement input, final DynamicOps<T> ops, final T prefix) {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, input));
        }

        @Override
        public <T> DataResult<Pair<JsonElement, T>> decode(final DynamicOps<T> ops, final T input) {
            return DataResult.success(Pair.of(ops.convertTo(JsonOps.INSTANCE, input), input));
        }
    };

    private ExtraCodecs() {
    }

    private static Codec<Integer> intRange(final int min, final int max, final String message) {
        return Codec.INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> message + ": " + value));
    }

    /** Ids mapped to values, filled in after start as mods add their entries. */
    public static class LateBoundIdMapper<I, V> {

        /**
         * A plain map here, so one value may sit under two ids. The game keeps a two-way map,
         * which refuses that.
         */
        private final Map<I, V> idToValue = new HashMap<>();

        public LateBoundIdMapper<I, V> put(final I id, final V value) {
            this.idToValue.put(id, value);
            return this;
        }

        public @Nullable V getValue(final I id) {
            return this.idToValue.get(id);
        }
    }
}
