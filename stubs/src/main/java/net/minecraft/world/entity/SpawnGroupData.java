// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData: only the members the mod calls.
package net.minecraft.world.entity;

/** What mobs spawned together share while they are set up. */
public interface SpawnGroupData {
}
