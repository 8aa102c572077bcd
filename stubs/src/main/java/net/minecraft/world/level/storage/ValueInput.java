// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: only the members the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

/**
 * What a block entity or an entity reads back: the typed getters give the fallback (or empty) when
 * the key is missing or holds another kind of value.
 */
public interface ValueInput {

    /** Reads with {@code codec}; a value that fails to decode is reported, and what could be read is kept. */
    <T> Optional<T> read(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    Optional<String> getString(String key);

    String getStringOr(String key, String fallback);

    Optional<ValueInput> child(String key);

    /** The named child, or an empty input when there is none. */
    ValueInput childOrEmpty(String key);

    /** The named list read with {@code codec}; elements that fail to decode are reported and left out. */
    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    /** The registries, for reading values that name registry entries. */
    HolderLookup.Provider lookup();

    /** A read list. */
    interface TypedInputList<T> extends Iterable<T> {

        boolean isEmpty();

        Stream<T> stream();
    }
}
