// Stand-in for Minecraft's net.minecraft.world.level.MoonPhase: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The moon's eight phases, full moon first, each with its index. */
public enum MoonPhase implements StringRepresentable {
    FULL_MOON,
    WANING_GIBBOUS,
    THIRD_QUARTER,
    WANING_CRESCENT,
    NEW_MOON,
    WAXING_CRESCENT,
    FIRST_QUARTER,
    WAXING_GIBBOUS;

    public int index() {
        return ordinal();
    }

    /** The lower-case name, as the moon textures are named. */
    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
