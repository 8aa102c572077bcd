// Stand-in for Minecraft's net.minecraft.core.Registry: only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry of game objects by id; {@link MappedRegistry} is the one implementation. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {

    @Override
    ResourceKey<? extends Registry<T>> key();

    static <V, T extends V> T register(final Registry<V> registry, final ResourceKey<V> key, final T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <V, T extends V> T register(final Registry<V> registry, final Identifier id, final T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(final Registry<T> registry, final ResourceKey<T> key, final T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }

    /** The id of a registered value, or null. */
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The registration index of a value, or -1. */
    int getId(T value);

    /** The value registered at an index, or null. */
    T byId(int id);

    int size();

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    default Optional<T> getOptional(final Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<T> getOptional(final ResourceKey<T> key) {
        return Optional.ofNullable(getValue(key));
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    Set<Identifier> keySet();

    default Stream<T> stream() {
        return listElements().map(Holder::value);
    }

    /** The registered holder of a value, or a bare holder for an unregistered one. */
    default Holder<T> wrapAsHolder(final T value) {
        return getResourceKey(value).<Holder<T>>flatMap(this::get).orElseGet(() -> Holder.direct(value));
    }

    /** Values by their id as text. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> getOptional(id).map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown entry in " + key() + ": " + id)), this::getKey);
    }

    /** Registered holders by their id as text. */
    default Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> get(id).<DataResult<Holder<T>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown entry in " + key() + ": " + id)),
                holder -> holder.unwrapKey().orElseThrow().identifier());
    }
}
