// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch: only the members the mod calls.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Changes to an item's default components: a value set, or a default removed. Saved as an object
 * keyed by component id, a removal as {@code "!<id>": {}}; components that are never saved are left out.
 */
public final class DataComponentPatch {

    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final DataComponentPatch input, final DynamicOps<T> ops, final T prefix) {
            final Map<String, T> entries = new LinkedHashMap<>();
            final List<String> errors = new ArrayList<>();
            input.changes.forEach((type, value) -> {
                final Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null || type.isTransient()) {
                    return;
                }
                if (value.isEmpty()) {
                    entries.put("!" + id, ops.createMap(Map.of()));
                } else {
                    encodeValue(type, value.get(), ops).resultOrPartial(errors::add).ifPresent(encoded -> entries.put(id.toString(), encoded));
                }
            });
            final T map = ops.createMap(entries);
            return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getMap(input).flatMap(entries -> {
                final Builder builder = builder();
                final List<String> errors = new ArrayList<>();
                entries.forEach((key, value) -> {
                    final boolean removed = key.startsWith("!");
                    final Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    final DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.isTransient()) {
                        errors.add("Unknown component: " + key);
                    } else if (removed) {
                        builder.remove(type);
                    } else {
                        decodeInto(builder, type, ops, value, errors);
                    }
                });
                final DataComponentPatch patch = builder.build();
                return errors.isEmpty() ? DataResult.success(Pair.of(patch, input))
                        : DataResult.error(() -> String.join("; ", errors), Pair.of(patch, input));
            });
        }
    };

    /** Per type: the new value, or empty for a removed default. */
    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(final Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Null when the patch leaves the type alone; empty when it removes it. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(final DataComponentType<? extends T> type) {
        return (Optional<? extends T>) this.changes.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return this.changes.entrySet();
    }

    @SuppressWarnings("unchecked")
    private static <T, O> DataResult<O> encodeValue(final DataComponentType<T> type, final Object value, final DynamicOps<O> ops) {
        return type.codecOrThrow().encodeStart(ops, (T) value);
    }

    private static <T, O> void decodeInto(final Builder builder, final DataComponentType<T> type, final DynamicOps<O> ops,
                                          final O value, final List<String> errors) {
        type.codecOrThrow().parse(ops, value).resultOrPartial(errors::add).ifPresent(decoded -> builder.set(type, decoded));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof DataComponentPatch patch && patch.changes.equals(this.changes);
    }

    @Override
    public int hashCode() {
        return this.changes.hashCode();
    }

    /**
     * Prints the raw map of optionals in this stub; Minecraft prints each change as "type=>value"
     * and each removal as "!type".
     */
    @Override
    public String toString() {
        return this.changes.toString();
    }

    /** Collects changes; the last change to a type wins. */
    public static final class Builder {

        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(final DataComponentType<T> type, final T value) {
            this.changes.put(type, Optional.of(value));
            return this;
        }

        public Builder remove(final DataComponentType<?> type) {
            this.changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return this.changes.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(this.changes)));
        }
    }
}
