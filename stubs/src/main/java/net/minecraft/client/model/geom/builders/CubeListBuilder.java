// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder: only the members the mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.Set;

import net.minecraft.core.Direction;

/**
 * The cubes of one model part. Cubes are only geometry to draw, and the stand-in draws nothing,
 * so the builder takes them and keeps none.
 */
public final class CubeListBuilder {

    private CubeListBuilder() {
    }

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /** Sets the texture offset of the cubes added next. */
    public CubeListBuilder texOffs(final int u, final int v) {
        return this;
    }

    public CubeListBuilder addBox(final float x, final float y, final float z, final float width, final float height, final float depth, final CubeDeformation deformation) {
        return this;
    }

    /** Adds a box with only the given faces. */
    public CubeListBuilder addBox(final float x, final float y, final float z, final float width, final float height, final float depth, final Set<Direction> faces) {
        return this;
    }
}
