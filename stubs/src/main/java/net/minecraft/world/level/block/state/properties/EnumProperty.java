// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty: only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/** A state property over (some of) an enum's constants, saved by their serialized names. */
public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {

    private final List<T> values;

    private EnumProperty(final String name, final Class<T> clazz, final List<T> values) {
        super(name, clazz);
        // The game's EnumProperty rejects an empty value list and two values sharing one
        // serialized name with an IllegalArgumentException; this stub checks neither and keeps
        // them as given.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(final String name, final Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(final String name, final Class<T> clazz, final T... values) {
        return new EnumProperty<>(name, clazz, Arrays.asList(values));
    }

    @Override
    public List<T> getPossibleValues() {
        return this.values;
    }

    @Override
    public String getName(final T value) {
        return value.getSerializedName();
    }

    @Override
    public Optional<T> getValue(final String name) {
        return this.values.stream().filter(value -> value.getSerializedName().equals(name)).findFirst();
    }
}
