// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: only the members the mod and the stand-in use.
package net.minecraft.world.level.dimension;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.CardinalLighting;

/**
 * What kind of world a level is: its height range, whether it has a sky, its ambient light and
 * how its sky and its blocks' sides are lit.
 */
public record DimensionType(int minY, int height, boolean hasSkyLight, float ambientLight, Skybox skybox,
        CardinalLighting.Type cardinalLightType) {

    /** Whether the time of day stands still here: where there is no overworld sky (the nether, the end). */
    public boolean hasFixedTime() {
        return this.skybox != Skybox.OVERWORLD;
    }

    /** Whether a bedrock roof closes the level off from above, as the nether's does. */
    public boolean hasCeiling() {
        return this.skybox == Skybox.NONE;
    }

    /** The clock that tells the time of day here (the overworld's), or none where time stands still. */
    public Optional<Identifier> defaultClock() {
        return this.hasFixedTime() ? Optional.empty() : Optional.of(Identifier.withDefaultNamespace("overworld"));
    }

    /** The sky drawn above the level. */
    public enum Skybox {
        NONE,
        OVERWORLD,
        END
    }
}
