// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributeProbe: only the members the mod calls.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Reads environment attributes where a camera is, as the camera moves. */
public class EnvironmentAttributeProbe {

    private @Nullable Level level;
    private Vec3 position = Vec3.ZERO;

    /** Follows the camera to {@code position} in {@code level}. */
    public void tick(final Level level, final Vec3 position) {
        this.level = level;
        this.position = position;
    }

    /** The attribute's value where the probe is; its default before the probe is anywhere. */
    public <V> V getValue(final EnvironmentAttribute<V> attribute, final float partialTick) {
        return this.level == null ? attribute.defaultValue() : this.level.environmentAttributes().getValue(attribute, this.position, null);
    }
}
