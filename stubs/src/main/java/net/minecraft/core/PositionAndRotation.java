// Stand-in for Minecraft's net.minecraft.core.PositionAndRotation: only the members the mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** A position with a yaw and a pitch, e.g. where an interpolation is heading. */
public record PositionAndRotation(Vec3 position, float yRot, float xRot) {
}
