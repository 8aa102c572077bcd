// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.MapCodec: a small working replacement, only the members the mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Codes a value as some of the fields of an object: one field, or all the fields of a record. */
public abstract class MapCodec<A> {

    /** Reads the value from the object's fields. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Puts the value's fields into {@code output} and gives it back. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output);

    /** This field of a record, read from the record by {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(final Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    public <S> MapCodec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        final MapCodec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(final DynamicOps<T> ops, final Map<String, T> input) {
                return codec.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(final S input, final DynamicOps<T> ops, final Map<String, T> output) {
                return codec.encode(from.apply(input), ops, output);
            }
        };
    }

    /** The value as a whole object; encoding adds its fields to the prefix's when that is an object. */
    public Codec<A> codec() {
        final MapCodec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final A input, final DynamicOps<T> ops, final T prefix) {
                // A prefix that is not an object is dropped silently here; in DataFixerUpper,
                // encoding onto a prefix that is neither empty nor a map gives an error.
                final Map<String, T> output = new LinkedHashMap<>(ops.getMap(prefix).result().orElse(Map.of()));
                return codec.encode(input, ops, output).map(ops::createMap);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getMap(input).flatMap(fields -> codec.decode(ops, fields)).map(value -> Pair.of(value, input));
            }
        };
    }
}
