// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy: only the members the mod calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
