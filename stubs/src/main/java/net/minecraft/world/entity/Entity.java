// Stand-in for Minecraft's net.minecraft.world.entity.Entity: only the members the mod calls.
package net.minecraft.world.entity;

/** A thing that moves in a world. */
public abstract class Entity {
}
