// Stand-in for Minecraft's net.minecraft.util.StringRepresentable: only the members the mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** A value with a fixed name used when saving it, e.g. an enum constant. */
public interface StringRepresentable {

    String getSerializedName();

    /** Enum constants by their serialized names. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(final Supplier<E[]> values) {
        final Map<String, E> byName = Arrays.stream(values.get())
                .collect(Collectors.toMap(StringRepresentable::getSerializedName, Function.identity()));
        return Codec.STRING.comapFlatMap(name -> {
            final E value = byName.get(name);
            return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
