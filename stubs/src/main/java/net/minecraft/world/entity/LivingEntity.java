// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: only the members the mod calls.
package net.minecraft.world.entity;

/** An entity with health. */
public abstract class LivingEntity extends Entity {
}
