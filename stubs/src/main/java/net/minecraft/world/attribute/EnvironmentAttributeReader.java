// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributeReader: only the members the mod calls.
package net.minecraft.world.attribute;

import net.minecraft.world.phys.Vec3;

/** Reads environment attributes at a point; a level's {@code environmentAttributes()} is one. */
public interface EnvironmentAttributeReader {

    /** Every attribute at its default value everywhere: the stand-in's levels have no biome or time effects. */
    EnvironmentAttributeReader DEFAULTS = new EnvironmentAttributeReader() {
        @Override
        public <V> V getValue(final EnvironmentAttribute<V> attribute, final Vec3 pos, final SpatialAttributeInterpolator interpolator) {
            return attribute.defaultValue();
        }
    };

    <V> V getValue(EnvironmentAttribute<V> attribute, Vec3 pos, SpatialAttributeInterpolator interpolator);
}
