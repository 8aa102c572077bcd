// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState: only the type the mod passes on.
package net.minecraft.world.level.levelgen;

/**
 * The noise a level's terrain is shaped by. The stand-in's levels shape no terrain, so it holds
 * nothing; structure generation only hands it to the chunk generator.
 */
public final class RandomState {
}
