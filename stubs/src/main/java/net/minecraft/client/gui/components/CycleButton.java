// Stand-in for Minecraft's net.minecraft.client.gui.components.CycleButton: only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * A button that steps through a list of values, showing "name: value" (or only the value). A press
 * moves to the next value, with shift held to the previous one, and reports it.
 */
public class CycleButton<T> extends AbstractButton {

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private final boolean displayOnlyValue;
    private int index;
    private T value;

    private CycleButton(final int x, final int y, final int width, final int height, final Component name, final List<T> values,
                        final Function<T, Component> valueStringifier, final T value, final OnValueChange<T> onValueChange,
                        final boolean displayOnlyValue) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        this.displayOnlyValue = displayOnlyValue;
        this.setValue(value);
    }

    public static <T> Builder<T> builder(final Function<T, Component> valueStringifier, final T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    /** On and off, starting at {@code initialValue}. */
    public static Builder<Boolean> onOffBuilder(final boolean initialValue) {
        return new Builder<Boolean>(on -> on ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF, initialValue)
            .withValues(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    @Override
    public void onPress(final InputWithModifiers input) {
        // A value that is not in the list sits at index -1, so the next press lands on the first.
        this.index = Math.floorMod(this.index + (input.hasShiftDown() ? -1 : 1), this.values.size());
        final T next = this.values.get(this.index);
        this.setValue(next);
        this.onValueChange.onValueChange(this, next);
    }

    public T getValue() {
        return this.value;
    }

    /** Shows {@code value} without reporting a change. */
    public void setValue(final T value) {
        this.value = value;
        this.index = this.values.indexOf(value);
        final Component shown = this.valueStringifier.apply(value);
        this.setMessage(this.displayOnlyValue ? shown : Component.empty().append(this.name).append(": ").append(shown));
    }

    /** What runs when a press picks a new value. */
    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    /** Collects a cycle button's values and look before building it. */
    public static class Builder<T> {

        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private final List<T> values = new ArrayList<>();
        private boolean displayOnlyValue;

        public Builder(final Function<T, Component> valueStringifier, final T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
        }

        public Builder<T> withValues(final Collection<T> values) {
            this.values.clear();
            this.values.addAll(values);
            return this;
        }

        /** Shows only the value, without the name before it. */
        public Builder<T> displayOnlyValue() {
            this.displayOnlyValue = true;
            return this;
        }

        public CycleButton<T> create(final int x, final int y, final int width, final int height, final Component name,
                                     final OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, List.copyOf(this.values), this.valueStringifier,
                this.initialValue, onValueChange, this.displayOnlyValue);
        }
    }
}
