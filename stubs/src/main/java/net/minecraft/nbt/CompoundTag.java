// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only the members the mod calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A map of named tags. The typed getters give empty (or the fallback) when the key is missing or
 * holds another kind of tag; any kind of number reads as any other.
 */
public class CompoundTag implements Tag {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompoundTag.class);

    /** A compound in any format; it is copied on the way in and out, so no one shares it. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final CompoundTag input, final DynamicOps<T> ops, final T prefix) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input.copy()));
        }

        @Override
        public <T> DataResult<Pair<CompoundTag, T>> decode(final DynamicOps<T> ops, final T input) {
            final Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof final CompoundTag compound
                    ? DataResult.success(Pair.of(compound == input ? compound.copy() : compound, input))
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }
    };

    /**
     * Keeps insertion order, so keySet, write and toString follow the order of puts. The game's
     * compound uses a HashMap, whose order is not the order of puts.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> keySet() {
        return this.tags.keySet();
    }

    public boolean isEmpty() {
        return this.tags.isEmpty();
    }

    public boolean contains(final String key) {
        return this.tags.containsKey(key);
    }

    public @Nullable Tag get(final String key) {
        return this.tags.get(key);
    }

    /** Puts {@code tag} under {@code key}; gives the tag it replaced, if any. */
    public @Nullable Tag put(final String key, final Tag tag) {
        return this.tags.put(key, tag);
    }

    public void remove(final String key) {
        this.tags.remove(key);
    }

    public void putBoolean(final String key, final boolean value) {
        this.put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putInt(final String key, final int value) {
        this.put(key, IntTag.valueOf(value));
    }

    public void putLong(final String key, final long value) {
        this.put(key, LongTag.valueOf(value));
    }

    public void putFloat(final String key, final float value) {
        this.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(final String key, final double value) {
        this.put(key, DoubleTag.valueOf(value));
    }

    public void putString(final String key, final String value) {
        this.put(key, StringTag.valueOf(value));
    }

    public void putLongArray(final String key, final long[] value) {
        this.put(key, new LongArrayTag(value));
    }

    private Optional<Number> number(final String key) {
        return this.tags.get(key) instanceof final NumericTag tag ? Optional.of(tag.box()) : Optional.empty();
    }

    public Optional<Boolean> getBoolean(final String key) {
        return this.number(key).map(value -> value.byteValue() != 0);
    }

    public boolean getBooleanOr(final String key, final boolean fallback) {
        return this.getBoolean(key).orElse(fallback);
    }

    public Optional<Integer> getInt(final String key) {
        return this.number(key).map(Number::intValue);
    }

    public int getIntOr(final String key, final int fallback) {
        return this.getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(final String key) {
        return this.number(key).map(Number::longValue);
    }

    public long getLongOr(final String key, final long fallback) {
        return this.getLong(key).orElse(fallback);
    }

    public Optional<Float> getFloat(final String key) {
        return this.number(key).map(Number::floatValue);
    }

    public float getFloatOr(final String key, final float fallback) {
        return this.getFloat(key).orElse(fallback);
    }

    public Optional<Double> getDouble(final String key) {
        return this.number(key).map(Number::doubleValue);
    }

    public double getDoubleOr(final String key, final double fallback) {
        return this.getDouble(key).orElse(fallback);
    }

    public Optional<String> getString(final String key) {
        return this.tags.get(key) instanceof final StringTag tag ? Optional.of(tag.value()) : Optional.empty();
    }

    public String getStringOr(final String key, final String fallback) {
        return this.getString(key).orElse(fallback);
    }

    public Optional<long[]> getLongArray(final String key) {
        return this.tags.get(key) instanceof final LongArrayTag tag ? Optional.of(tag.getAsLongArray()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(final String key) {
        return this.tags.get(key) instanceof final CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    /** Reads the value under {@code key} with {@code codec}; a value that fails to decode is logged and left out. */
    public <T> Optional<T> read(final String key, final Codec<T> codec) {
        final Tag tag = this.tags.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        return codec.parse(NbtOps.INSTANCE, tag)
                .resultOrPartial(error -> LOGGER.error("Failed to read field ({}={}): {}", key, tag, error));
    }

    /** Writes {@code value} under {@code key} with {@code codec}; throws when it can't be encoded. */
    public <T> void store(final String key, final Codec<T> codec, final T value) {
        this.put(key, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        final CompoundTag copy = new CompoundTag();
        this.tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    /** Each entry as its type byte, name and payload, then an end byte. */
    @Override
    public void write(final DataOutput out) throws IOException {
        for (final Map.Entry<String, Tag> entry : this.tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(this.tags);
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public String toString() {
        // Gives Map text such as {a=IntTag[value=1]}, not the SNBT text such as {a:1} that the
        // game prints. CODEC's decode error shows this form too.
        return this.tags.toString();
    }
}
