// Stand-in for Minecraft's net.minecraft.core.component.DataComponentGetter: only the members the mod calls.
package net.minecraft.core.component;

/** Something components can be read from: an item stack, a component map. */
public interface DataComponentGetter {

    /** The component's value, or null when absent. */
    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(final DataComponentType<? extends T> type, final T defaultValue) {
        final T value = get(type);
        return value != null ? value : defaultValue;
    }
}
