// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateHolder: only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * One combination of property values of an owner (a block or a fluid). All combinations are made
 * once by the owner's {@link StateDefinition}; {@link #setValue} returns one of those shared
 * instances, so states compare with {@code ==}.
 */
public abstract class StateHolder<O, S> {

    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    /** For each property and value, the state differing from this one in that value only. */
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(final O owner, final Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public <T extends Comparable<T>> T getValue(final Property<T> property) {
        final Comparable<?> value = this.values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(final Property<T> property, final V value) {
        final Map<Comparable<?>, S> byValue = this.neighbours.get(property);
        if (byValue == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.owner);
        }
        final S state = byValue.get(value);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.owner
                    + ", it is not an allowed value");
        }
        return state;
    }

    public boolean hasProperty(final Property<?> property) {
        return this.values.containsKey(property);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return this.values;
    }

    /** Links this state to its neighbours among {@code all}, the owner's states by their values. */
    void populateNeighbours(final Map<Map<Property<?>, Comparable<?>>, S> all) {
        final Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (final Property<?> property : this.values.keySet()) {
            final Map<Comparable<?>, S> byValue = new HashMap<>();
            for (final Comparable<?> value : property.getPossibleValues()) {
                final Map<Property<?>, Comparable<?>> changed = new HashMap<>(this.values);
                changed.put(property, value);
                byValue.put(value, all.get(changed));
            }
            table.put(property, byValue);
        }
        this.neighbours = table;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        final String props = this.values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(","));
        return this.owner + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
