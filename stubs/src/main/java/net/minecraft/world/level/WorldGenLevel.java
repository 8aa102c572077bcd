// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel: only the members the mod calls.
package net.minecraft.world.level;

/** A level that features place blocks in. */
public interface WorldGenLevel extends ServerLevelAccessor {

    long getSeed();
}
