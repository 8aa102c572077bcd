// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/** The properties of an owner (block or fluid) and every state they make, each made once. */
public final class StateDefinition<O, S extends StateHolder<O, S>> {

    private final O owner;
    private final Map<String, Property<?>> properties;
    private final List<S> states;

    private StateDefinition(final O owner, final Map<String, Property<?>> properties, final Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(properties);
        // Every combination of values, the first property varying slowest.
        List<Map<Property<?>, Comparable<?>>> combinations = List.of(new LinkedHashMap<>());
        for (final Property<?> property : properties.values()) {
            final List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (final Map<Property<?>, Comparable<?>> partial : combinations) {
                for (final Comparable<?> value : property.getPossibleValues()) {
                    final Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(partial);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combinations = next;
        }
        final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
        final List<S> all = new ArrayList<>();
        for (final Map<Property<?>, Comparable<?>> values : combinations) {
            final S state = factory.create(owner, values);
            byValues.put(values, state);
            all.add(state);
        }
        all.forEach(state -> state.populateNeighbours(byValues));
        this.states = List.copyOf(all);
    }

    public List<S> getPossibleStates() {
        return this.states;
    }

    /** The first state: each property at its first value. */
    public S any() {
        return this.states.get(0);
    }

    public @Nullable Property<?> getProperty(final String name) {
        return this.properties.get(name);
    }

    @Override
    public String toString() {
        return "StateDefinition{" + this.owner + ", " + this.properties.keySet() + "}";
    }

    /** Makes the state object for one combination of values. */
    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    /** Collects the properties an owner's states have. */
    public static class Builder<O, S extends StateHolder<O, S>> {

        private final O owner;
        // Sorted by name, so the order of the states does not depend on the order properties are added.
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(final O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(final Property<?>... properties) {
            for (final Property<?> property : properties) {
                // Only duplicates are refused here. The game's builder also rejects a property
                // with fewer than two values, or one named outside lowercase letters, digits and
                // underscores.
                if (this.properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(this.owner + " has duplicate property: " + property.getName());
                }
                this.properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(final Factory<O, S> factory) {
            return new StateDefinition<>(this.owner, new LinkedHashMap<>(this.properties), factory);
        }
    }
}
