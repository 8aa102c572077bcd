// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: only the members the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Codecs over NBT tags: numbers keep their kind (int, long, float, double, byte), maps are compounds. */
public final class NbtOps implements DynamicOps<Tag> {

    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(final Number value) {
        // The game's createNumeric gives a double tag for any number. This one switches on the
        // boxed type. Otherwise "3.0" gives int 3, "2.5" gives double 2.5 and "5000000000" gives a
        // long.
        return switch (value) {
            case final Integer i -> IntTag.valueOf(i);
            case final Long l -> LongTag.valueOf(l);
            case final Float f -> FloatTag.valueOf(f);
            case final Double d -> DoubleTag.valueOf(d);
            case final Byte b -> ByteTag.valueOf(b);
            // Numbers from other formats (JSON's are parsed lazily): whole ones fit an int or a
            // long, the rest a double.
            default -> {
                final BigDecimal decimal = new BigDecimal(value.toString());
                if (decimal.stripTrailingZeros().scale() > 0) {
                    yield DoubleTag.valueOf(decimal.doubleValue());
                }
                final long whole = decimal.longValue();
                yield whole == (int) whole ? IntTag.valueOf((int) whole) : LongTag.valueOf(whole);
            }
        };
    }

    @Override
    public DataResult<Number> getNumberValue(final Tag input) {
        return input instanceof final NumericTag tag ? DataResult.success(tag.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag createString(final String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(final Tag input) {
        return input instanceof final StringTag tag ? DataResult.success(tag.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createList(final Stream<Tag> values) {
        // Always a ListTag here. The game packs a list holding only byte, int or long tags into
        // the matching array tag.
        return new ListTag(values.collect(Collectors.toList()));
    }

    @Override
    public DataResult<Stream<Tag>> getStream(final Tag input) {
        return switch (input) {
            case final ListTag list -> DataResult.success(list.stream());
            case final LongArrayTag array -> DataResult.success(Arrays.stream(array.getAsLongArray()).mapToObj(LongTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public Tag createMap(final Map<String, Tag> entries) {
        final CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(final Tag input) {
        if (!(input instanceof final CompoundTag tag)) {
            return DataResult.error(() -> "Not a compound: " + input);
        }
        final Map<String, Tag> entries = new LinkedHashMap<>();
        tag.keySet().forEach(key -> entries.put(key, tag.get(key)));
        return DataResult.success(entries);
    }

    /** To NBT itself the value goes as it is, so long arrays stay long arrays. */
    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(final DynamicOps<U> out, final Tag input) {
        return out == this ? (U) input : DynamicOps.super.convertTo(out, input);
    }
}
