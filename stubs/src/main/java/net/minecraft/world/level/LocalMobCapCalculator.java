// Stand-in for Minecraft's net.minecraft.world.level.LocalMobCapCalculator: the target type of the mod's mob-cap mixin.
package net.minecraft.world.level;

/**
 * Counts mobs near each player to cap natural spawning. The stand-in spawns no mobs naturally;
 * the type is here for the mod's mixin, which the stand-in does not apply.
 */
public class LocalMobCapCalculator {
}
