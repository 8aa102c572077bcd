// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.Codec: a small working replacement, only the members the mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.LongStream;

/**
 * Turns values of type A into a data format and back, through that format's {@link DynamicOps}.
 *
 * <p>Decoding keeps going past bad parts where it can: a list or map drops the entries that fail,
 * an optional field with a default falls back to the default, and the result is then an error
 * with a partial value, so {@link DataResult#resultOrPartial} keeps the rest.
 */
public interface Codec<A> {

    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final Boolean input, final DynamicOps<T> ops, final T prefix) {
            return DataResult.success(ops.createBoolean(input));
        }

        @Override
        public <T> DataResult<Pair<Boolean, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getBooleanValue(input).map(value -> Pair.of(value, input));
        }
    };

    Codec<Integer> INT = number(Number::intValue);

    Codec<Long> LONG = number(Number::longValue);

    Codec<Double> DOUBLE = number(Number::doubleValue);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final String input, final DynamicOps<T> ops, final T prefix) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<Pair<String, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getStringValue(input).map(value -> Pair.of(value, input));
        }
    };

    /** A list of longs; the stream is read once, by whoever decodes it. */
    Codec<LongStream> LONG_STREAM = LONG.listOf().xmap(
            list -> list.stream().mapToLong(Long::longValue), stream -> stream.boxed().toList());

    /** Writes {@code input} in the format of {@code ops}; the prefix is what an encode starts from, normally {@code ops.empty()}. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** Reads a value from {@code input}, paired with that input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(final DynamicOps<T> ops, final T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(final DynamicOps<T> ops, final A input) {
        return encode(input, ops, ops.empty());
    }

    /** A list of these; elements that fail to decode are left out of the partial result. */
    default Codec<List<A>> listOf() {
        final Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final List<A> input, final DynamicOps<T> ops, final T prefix) {
                final List<String> errors = new ArrayList<>();
                final List<T> values = new ArrayList<>();
                input.forEach(value -> element.encodeStart(ops, value).resultOrPartial(errors::add).ifPresent(values::add));
                final T list = ops.createList(values.stream());
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getStream(input).flatMap(stream -> {
                    final List<String> errors = new ArrayList<>();
                    final List<A> values = new ArrayList<>();
                    stream.forEach(value -> element.parse(ops, value).resultOrPartial(errors::add).ifPresent(values::add));
                    final List<A> list = Collections.unmodifiableList(values);
                    return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
                }).map(list -> Pair.of(list, input));
            }
        };
    }

    /** A required field of a record. */
    default MapCodec<A> fieldOf(final String name) {
        final Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(final DynamicOps<T> ops, final Map<String, T> input) {
                final T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name) : codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(final A input, final DynamicOps<T> ops, final Map<String, T> output) {
                return codec.encodeStart(ops, input).map(value -> {
                    output.put(name, value);
                    return output;
                });
            }
        };
    }

    /**
     * A field that may be left out. One that is there but fails to decode gives an error whose
     * partial value is empty, or the value's own partial value.
     */
    default MapCodec<Optional<A>> optionalFieldOf(final String name) {
        final Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(final DynamicOps<T> ops, final Map<String, T> input) {
                final T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                final List<String> errors = new ArrayList<>();
                final Optional<A> decoded = codec.parse(ops, value).resultOrPartial(errors::add);
                return errors.isEmpty() ? DataResult.success(decoded) : DataResult.error(() -> errors.getFirst(), decoded);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(final Optional<A> input, final DynamicOps<T> ops, final Map<String, T> output) {
                return input.isEmpty() ? DataResult.success(output) : codec.encodeStart(ops, input.get()).map(value -> {
                    output.put(name, value);
                    return output;
                });
            }
        };
    }

    /** A field that may be left out; when it is, or fails to decode, the default stands in (the latter as a partial value). */
    default MapCodec<A> optionalFieldOf(final String name, final A defaultValue) {
        // Encoding always writes the field, even when the value equals the default. DataFixerUpper
        // leaves such a value out, so its output has fewer fields than this stub's.
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue), Optional::of);
    }

    default <S> Codec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from) {
        return flatMapBoth(value -> DataResult.success(to.apply(value)), value -> DataResult.success(from.apply(value)));
    }

    /** Decoding may fail in {@code to}; encoding can't. */
    default <S> Codec<S> comapFlatMap(final Function<? super A, ? extends DataResult<S>> to, final Function<? super S, ? extends A> from) {
        return flatMapBoth(to, value -> DataResult.success(from.apply(value)));
    }

    /** Checks each value, both ways; {@code check} gives the value back or an error. */
    default Codec<A> validate(final Function<A, DataResult<A>> check) {
        return flatMapBoth(check, check);
    }

    private <S> Codec<S> flatMapBoth(final Function<? super A, ? extends DataResult<S>> to,
            final Function<? super S, ? extends DataResult<A>> from) {
        final Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final S input, final DynamicOps<T> ops, final T prefix) {
                return from.apply(input).flatMap(value -> codec.encode(value, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(final DynamicOps<T> ops, final T input) {
                return codec.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst()).map(value -> Pair.of(value, pair.getSecond())));
            }
        };
    }

    /**
     * A map written as an object: each key through {@code keyCodec} as a string. Entries that fail
     * to decode are left out of the partial result; the decoded map keeps the input's order and
     * can't be changed.
     */
    static <K, V> Codec<Map<K, V>> unboundedMap(final Codec<K> keyCodec, final Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final Map<K, V> input, final DynamicOps<T> ops, final T prefix) {
                final List<String> errors = new ArrayList<>();
                final Map<String, T> entries = new LinkedHashMap<>();
                input.forEach((key, value) -> {
                    final Optional<String> name = keyCodec.encodeStart(ops, key).flatMap(ops::getStringValue).resultOrPartial(errors::add);
                    final Optional<T> encoded = valueCodec.encodeStart(ops, value).resultOrPartial(errors::add);
                    if (name.isPresent() && encoded.isPresent()) {
                        entries.put(name.get(), encoded.get());
                    }
                });
                final T map = ops.createMap(entries);
                return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getMap(input).flatMap(entries -> {
                    final List<String> errors = new ArrayList<>();
                    final Map<K, V> values = new LinkedHashMap<>();
                    entries.forEach((name, value) -> {
                        final Optional<K> key = keyCodec.parse(ops, ops.createString(name)).resultOrPartial(errors::add);
                        final Optional<V> decoded = valueCodec.parse(ops, value).resultOrPartial(errors::add);
                        if (key.isPresent() && decoded.isPresent()) {
                            values.put(key.get(), decoded.get());
                        }
                    });
                    final Map<K, V> map = Collections.unmodifiableMap(values);
                    return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
                }).map(map -> Pair.of(map, input));
            }
        };
    }

    static Codec<Integer> intRange(final int min, final int max) {
        return INT.validate(value -> inRange(value, min, max));
    }

    static Codec<Float> floatRange(final float min, final float max) {
        return Codec.<Float>number(Number::floatValue).validate(value -> inRange(value, min, max));
    }

    static Codec<Double> doubleRange(final double min, final double max) {
        return DOUBLE.validate(value -> inRange(value, min, max));
    }

    private static <N extends Comparable<N>> DataResult<N> inRange(final N value, final N min, final N max) {
        return value.compareTo(min) >= 0 && value.compareTo(max) <= 0 ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
    }

    /** A number of the kind {@code read} makes; it is written as that boxed kind, so typed formats keep it. */
    private static <N extends Number> Codec<N> number(final Function<Number, N> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(final N input, final DynamicOps<T> ops, final T prefix) {
                return DataResult.success(ops.createNumeric(input));
            }

            @Override
            public <T> DataResult<Pair<N, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getNumberValue(input).map(value -> Pair.of(read.apply(value), input));
            }
        };
    }
}
