// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributes: only the members the mod calls.
package net.minecraft.world.attribute;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

import net.minecraft.world.level.MoonPhase;

/** The game's environment attributes, with the values of a clear overworld day as defaults. */
public final class EnvironmentAttributes {

    public static final EnvironmentAttribute<Vector3fc> SKY_COLOR = new EnvironmentAttribute<>(rgb(0x78A7FF));
    public static final EnvironmentAttribute<Vector3fc> FOG_COLOR = new EnvironmentAttribute<>(rgb(0xC0D8FF));
    public static final EnvironmentAttribute<Vector4fc> SUNRISE_SUNSET_COLOR = new EnvironmentAttribute<>(new Vector4f(0F, 0F, 0F, 0F));
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>(0F);
    public static final EnvironmentAttribute<Float> MOON_ANGLE = new EnvironmentAttribute<>(180F);
    public static final EnvironmentAttribute<Float> STAR_ANGLE = new EnvironmentAttribute<>(0F);
    public static final EnvironmentAttribute<Float> STAR_BRIGHTNESS = new EnvironmentAttribute<>(0F);
    public static final EnvironmentAttribute<MoonPhase> MOON_PHASE = new EnvironmentAttribute<>(MoonPhase.FULL_MOON);
    public static final EnvironmentAttribute<Float> SKY_LIGHT_FACTOR = new EnvironmentAttribute<>(1F);
    public static final EnvironmentAttribute<Vector3fc> SKY_LIGHT_COLOR = new EnvironmentAttribute<>(rgb(0xFFFFFF));
    public static final EnvironmentAttribute<Vector3fc> AMBIENT_LIGHT_COLOR = new EnvironmentAttribute<>(rgb(0x0A0A0A));
    public static final EnvironmentAttribute<Vector3fc> BLOCK_LIGHT_TINT = new EnvironmentAttribute<>(rgb(0xFFD88C));
    public static final EnvironmentAttribute<Float> FOG_START_DISTANCE = new EnvironmentAttribute<>(0F);
    public static final EnvironmentAttribute<Float> FOG_END_DISTANCE = new EnvironmentAttribute<>(192F);
    public static final EnvironmentAttribute<Float> SKY_FOG_END_DISTANCE = new EnvironmentAttribute<>(512F);
    public static final EnvironmentAttribute<Float> WATER_FOG_END_DISTANCE = new EnvironmentAttribute<>(96F);

    private EnvironmentAttributes() {
    }

    private static Vector3fc rgb(final int rgb) {
        return new Vector3f((rgb >> 16 & 0xFF) / 255F, (rgb >> 8 & 0xFF) / 255F, (rgb & 0xFF) / 255F);
    }
}
