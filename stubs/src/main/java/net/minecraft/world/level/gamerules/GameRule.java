// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRule: only the members the mod and the stand-in use.
package net.minecraft.world.level.gamerules;

/** One game rule: its name and the value a new world starts with. */
public record GameRule<T>(String id, T defaultValue) {
}
