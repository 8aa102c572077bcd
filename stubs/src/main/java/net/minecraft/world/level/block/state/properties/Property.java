// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/**
 * A named block (or fluid) state property with a fixed list of values. Two properties are equal
 * when name, value class and values match, so a property made twice still finds its values.
 */
public abstract class Property<T extends Comparable<T>> {

    private final String name;
    private final Class<T> clazz;

    protected Property(final String name, final Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return this.name;
    }

    public Class<T> getValueClass() {
        return this.clazz;
    }

    /** Every value, in order. */
    public abstract List<T> getPossibleValues();

    /** The name a value is saved and shown under. */
    public abstract String getName(T value);

    /** The value saved under {@code name}, if there is one. */
    public abstract Optional<T> getValue(String name);

    @Override
    public boolean equals(final Object other) {
        return this == other || other instanceof Property<?> p && this.name.equals(p.name) && this.clazz == p.clazz
                && getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return 31 * this.name.hashCode() + getPossibleValues().hashCode();
    }

    @Override
    public String toString() {
        return "Property{name=" + this.name + ", values=" + getPossibleValues() + "}";
    }
}
