// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation: only the members the mod uses.
package net.minecraft.client.model.geom.builders;

/** How far a cube grows past its box on each axis, in model pixels. */
public record CubeDeformation(float growX, float growY, float growZ) {
}
