// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: only the members the mod and the stand-in use.
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.CardinalLighting;

/**
 * What kind of world a level is: its height range, whether it has a sky, its ambient light and
 * how its sky and its blocks' sides are lit.
 */
public record DimensionType(int minY, int height, boolean hasSkyLight, float ambientLight, Skybox skybox,
        CardinalLighting.Type cardinalLightType) {

    /** The sky drawn above the level. */
    public enum Skybox {
        NONE,
        OVERWORLD,
        END
    }
}
