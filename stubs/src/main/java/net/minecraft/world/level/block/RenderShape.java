// Stand-in for Minecraft's net.minecraft.world.level.block.RenderShape: only the members the mod calls.
package net.minecraft.world.level.block;

/** How a block is drawn: not at all, or by its block model. */
public enum RenderShape {
    INVISIBLE,
    MODEL
}
