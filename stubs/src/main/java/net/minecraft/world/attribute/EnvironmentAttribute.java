// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttribute: only the members the mod calls.
package net.minecraft.world.attribute;

/** A property of the surroundings at a point (sky colour, fog distance...), with the value it has by default. */
public final class EnvironmentAttribute<V> {

    private final V defaultValue;

    EnvironmentAttribute(final V defaultValue) {
        this.defaultValue = defaultValue;
    }

    public V defaultValue() {
        return this.defaultValue;
    }
}
