// Stand-in for Minecraft's net.minecraft.world.level.LightLayer: only the members the mod calls.
package net.minecraft.world.level;

/** The two kinds of light a level keeps: from the sky and from light-giving blocks. */
public enum LightLayer {
    SKY,
    BLOCK
}
