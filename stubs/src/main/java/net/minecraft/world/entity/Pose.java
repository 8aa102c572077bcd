// Stand-in for Minecraft's net.minecraft.world.entity.Pose: only the members the mod calls.
package net.minecraft.world.entity;

/** How an entity holds its body, which sets its size. */
public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    CROUCHING,
    DYING
}
