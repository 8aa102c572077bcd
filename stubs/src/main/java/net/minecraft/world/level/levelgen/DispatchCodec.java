// Stand-in plumbing for Minecraft's type-dispatched codecs (what Codec.dispatch does in the game's library).
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Values of many kinds written as one object: one field (most often {@code "type"}) names the
 * kind, and that kind's map codec reads and writes the other fields. Used by the data-driven worldgen and loot
 * values (features, block predicates, loot entries, functions, conditions).
 */
public final class DispatchCodec {

    private DispatchCodec() {
    }

    /**
     * @param typeKey   the field naming the kind
     * @param typeCodec codes the kind in that field
     * @param type      the kind of a value
     * @param codec     the fields' codec of a kind; null for a kind it doesn't know
     */
    public static <K, E> Codec<E> of(final String typeKey, final Codec<K> typeCodec, final Function<? super E, ? extends K> type,
            final Function<? super K, ? extends MapCodec<? extends E>> codec) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(final E input, final DynamicOps<T> ops, final T prefix) {
                final K kind = type.apply(input);
                final MapCodec<E> fields = (MapCodec<E>) codec.apply(kind);
                if (fields == null) {
                    return DataResult.error(() -> "Unknown type " + kind);
                }
                return typeCodec.encodeStart(ops, kind).flatMap(name -> {
                    final Map<String, T> output = new LinkedHashMap<>();
                    output.put(typeKey, name);
                    return fields.encode(input, ops, output).map(ops::createMap);
                });
            }

            @Override
            public <T> DataResult<Pair<E, T>> decode(final DynamicOps<T> ops, final T input) {
                return ops.getMap(input).flatMap(map -> {
                    final T name = map.get(typeKey);
                    if (name == null) {
                        return DataResult.error(() -> "No key " + typeKey);
                    }
                    return typeCodec.parse(ops, name).flatMap(kind -> {
                        final MapCodec<? extends E> fields = codec.apply(kind);
                        if (fields == null) {
                            return DataResult.error(() -> "Unknown type " + kind);
                        }
                        return fields.decode(ops, map).<E>map(value -> value);
                    });
                }).map(value -> Pair.of(value, input));
            }
        };
    }
}
