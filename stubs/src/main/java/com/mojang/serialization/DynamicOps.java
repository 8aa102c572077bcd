// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DynamicOps: a small working replacement, only the members the mod calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * A data format that codecs write to and read from (JSON elements, NBT tags).
 *
 * <p>An implementation provides exactly these nine methods; everything else (booleans, fields,
 * lists and maps of values, records) is built on them by the default methods and the codecs:
 * <ul>
 *   <li>{@link #empty()}: the "nothing" value, the prefix an encode starts from;</li>
 *   <li>{@link #createNumeric(Number)} / {@link #getNumberValue(Object)}: the codecs pass an
 *       {@code Integer}, {@code Long}, {@code Float}, {@code Double} or {@code Byte} (booleans),
 *       so a typed format can pick its kind of number from the class;</li>
 *   <li>{@link #createString(String)} / {@link #getStringValue(Object)};</li>
 *   <li>{@link #createList(Stream)} / {@link #getStream(Object)}: an ordered list of values;</li>
 *   <li>{@link #createMap(Map)} / {@link #getMap(Object)}: an object with string keys, in
 *       order; the codecs only read the map that {@code getMap} gives, and
 *       {@code getMap(empty())} may be an error.</li>
 * </ul>
 * A {@code get...} method returns an error when the value is of another kind. Booleans default
 * to the numbers 1 and 0 (NBT's way); a format with its own booleans overrides the two boolean
 * methods.
 */
public interface DynamicOps<T> {

    T empty();

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Map<String, T> entries);

    DataResult<Map<String, T>> getMap(T input);

    default T createBoolean(final boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(final T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    /** The same value in another format; for codecs that hold raw data, like JSON kept as is. */
    default <U> U convertTo(final DynamicOps<U> out, final T input) {
        // DataFixerUpper leaves convertTo abstract for each format to write; this stub's default
        // tries object, list, string, number and boolean in turn, and gives out.empty() for
        // anything else.
        final Optional<Map<String, T>> map = getMap(input).result();
        if (map.isPresent()) {
            final Map<String, U> entries = new LinkedHashMap<>();
            map.get().forEach((key, value) -> entries.put(key, convertTo(out, value)));
            return out.createMap(entries);
        }
        final Optional<Stream<T>> list = getStream(input).result();
        if (list.isPresent()) {
            return out.createList(list.get().map(value -> convertTo(out, value)));
        }
        final Optional<String> string = getStringValue(input).result();
        if (string.isPresent()) {
            return out.createString(string.get());
        }
        final Optional<Number> number = getNumberValue(input).result();
        if (number.isPresent()) {
            return out.createNumeric(number.get());
        }
        return getBooleanValue(input).result().map(out::createBoolean).orElseGet(out::empty);
    }
}
