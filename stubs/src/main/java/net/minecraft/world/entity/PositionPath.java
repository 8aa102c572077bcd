// Stand-in for Minecraft's net.minecraft.world.entity.PositionPath: only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** Where an interpolated move starts and ends. */
public record PositionPath(Vec3 startPosition, Vec3 endPosition) {
}
