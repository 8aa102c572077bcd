// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: only the members the mod calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A fixed set of components by type. */
public interface DataComponentMap extends DataComponentGetter {

    DataComponentMap EMPTY = new Builder().build();

    Set<DataComponentType<?>> keySet();

    default boolean has(final DataComponentType<?> type) {
        return get(type) != null;
    }

    static Builder builder() {
        return new Builder();
    }

    /** Collects components; setting null leaves a type out. */
    final class Builder {

        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(final DataComponentType<T> type, final T value) {
            if (value == null) {
                this.map.remove(type);
            } else {
                this.map.put(type, value);
            }
            return this;
        }

        public Builder addAll(final DataComponentMap components) {
            for (final DataComponentType<?> type : components.keySet()) {
                this.map.put(type, components.get(type));
            }
            return this;
        }

        public DataComponentMap build() {
            final Map<DataComponentType<?>, Object> copy = Collections.unmodifiableMap(new LinkedHashMap<>(this.map));
            // Each build makes a new anonymous map with no equals of its own, so two maps holding
            // the same components are not equal here; the game's built maps compare by contents,
            // and an empty build gives its EMPTY.
            return new DataComponentMap() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T get(final DataComponentType<? extends T> type) {
                    return (T) copy.get(type);
                }

                @Override
                public Set<DataComponentType<?>> keySet() {
                    return copy.keySet();
                }

                @Override
                public String toString() {
                    return copy.toString();
                }
            };
        }
    }
}
