// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: only the members the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where a block entity or an entity writes what it saves: named values, codec-written values and children. */
public interface ValueOutput {

    /** Writes {@code value} with {@code codec}; a value that fails to encode is reported and left out. */
    <T> void store(String key, Codec<T> codec, T value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    /** A named child to write into. */
    ValueOutput child(String key);

    /** A named list of values written with {@code codec}. */
    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    /** Removes what was written under {@code key}. */
    void discard(String key);

    boolean isEmpty();

    /** A list that values are added to one by one. */
    interface TypedOutputList<T> {

        void add(T value);

        boolean isEmpty();
    }
}
